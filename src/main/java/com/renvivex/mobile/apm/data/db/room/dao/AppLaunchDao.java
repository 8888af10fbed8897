package com.renvivex.mobile.apm.data.db.room.dao;

import androidx.m.b_2;
import androidx.m.e;
import androidx.m.m;
import androidx.m.q;

import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;

import java.util.List;

/**
 * APP啟動紀錄相關資料庫操作
 */
@b_2
public interface AppLaunchDao {
    @q(a = "select * from appLaunch")
    List<AppLaunchRecord> getAll();

    // 1: 衝突時取代舊紀錄
    @m(a = 1)
    void insert(AppLaunchRecord eventData);

    /**
     * Replaces on conflict like insert, so a record whose mId already exists overwrites that row.
     */
    @m(a = 1)
    void insertAll(List<AppLaunchRecord> eventData);

    @q(a = "select COUNT(*) from appLaunch")
    int count();

    /**
     * Rows are matched by mId only.
     */
    @e
    void delete(List<AppLaunchRecord> eventData);
}
