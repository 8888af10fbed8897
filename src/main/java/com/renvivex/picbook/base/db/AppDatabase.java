package com.renvivex.picbook.base.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.renvivex.picbook.base.db.dao.UserDao;
import com.renvivex.picbook.base.db.entity.UserEntity;

@Database(entities = {UserEntity.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDao userDao();
}
