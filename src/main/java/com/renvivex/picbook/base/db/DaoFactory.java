package com.renvivex.picbook.base.db;

import androidx.room.Room;

import com.renvivex.picbook.base.BaseModuleConfig;
import com.renvivex.picbook.base.db.dao.IUserDao;

/**
 * Hands out the DAOs of the app's database. Main-thread queries are allowed, because the launcher
 * screen reads the stored user on the main thread.
 */
public class DaoFactory {

    private static final String DB_NAME = "picbook.db";

    private static DaoFactory instance;

    private final AppDatabase mDatabase;

    private DaoFactory() {
        mDatabase = Room.databaseBuilder(BaseModuleConfig.getInstance().getContext(), AppDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static DaoFactory getInstance() {
        if (instance == null) {
            instance = new DaoFactory();
        }
        return instance;
    }

    /**
     * Returns null for a DAO interface the database does not have.
     */
    public Object getDaoService(Class<?> daoClass) {
        if (daoClass == IUserDao.class) {
            return mDatabase.userDao();
        }
        return null;
    }
}
