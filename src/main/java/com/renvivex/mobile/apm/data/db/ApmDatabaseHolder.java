/*
 * Keeps one process-wide ApmDatabaseHolder that opens the Room database on first use: callers take
 * getInstance and then getDatabase, which builds renvivex_apm.db with the context held by
 * ApmManager.
 */
package com.renvivex.mobile.apm.data.db;

import androidx.room.Room;

import com.renvivex.mobile.apm.manager.ApmManager;
import com.renvivex.mobile.apm.data.db.room.APMDatabase;

/**
 * ** 封裝APP使用的資料庫 **
 * 全局持有一個APMDatabase
 */
public class ApmDatabaseHolder {
    private static final String DATABASE_NAME = "renvivex_apm.db";
    private APMDatabase database;
    private static ApmDatabaseHolder instance;

    public static synchronized ApmDatabaseHolder getInstance() {
        if (instance == null) {
            instance = new ApmDatabaseHolder();
        }
        return instance;
    }

    private void initDatabase(){
        if(database==null){
            // With fallbackToDestructiveMigration, Room drops and recreates the tables when it has
            // no migration for a version change, so stored records are lost on such an upgrade.
            database =
                    Room.databaseBuilder(ApmManager.getInstance().getContext(), APMDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
        }
    }

    public APMDatabase getDatabase(){
        if(database==null){
            initDatabase();
        }
        return database;
    }
}
