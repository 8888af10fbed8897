package com.renvivex.mobile.apm.data.db.room;

import androidx.m.c_2;
import androidx.m.v;

import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDao;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDao;
import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

/**
 * APM資料庫
 */
@c_2(a = {NetworkRecord.class, AppLaunchRecord.class}, c = false, b = 4)
public abstract class APMDatabase extends v {
    // Only the generated APMDatabase_Impl creates each DAO, once, and then returns the same
    // instance.
    public abstract NetworkDao networkDao();

    public abstract AppLaunchDao appLaunchDao();
}
