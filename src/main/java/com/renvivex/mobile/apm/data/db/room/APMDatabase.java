/*
 * Declares the Room database over the network and appLaunch tables at schema version 4, with one
 * DAO per table; APMDatabase_Impl implements it, and its delegate version must stay equal to 4.
 */
package com.renvivex.mobile.apm.data.db.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDao;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDao;
import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

/**
 * APM資料庫
 */
@Database(entities = {NetworkRecord.class, AppLaunchRecord.class}, exportSchema = false, version = 4)
public abstract class APMDatabase extends RoomDatabase {
    public abstract NetworkDao networkDao();

    public abstract AppLaunchDao appLaunchDao();
}
