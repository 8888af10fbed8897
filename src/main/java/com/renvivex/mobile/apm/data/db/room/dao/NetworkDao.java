package com.renvivex.mobile.apm.data.db.room.dao;

import androidx.m.b_2;
import androidx.m.e;
import androidx.m.m;
import androidx.m.q;

import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

import java.util.List;

/**
 * 網路紀錄相關資料庫操作
 */
@b_2
public interface NetworkDao {
    @q(a = "select * from network")
    List<NetworkRecord> getAll();

    // 1: 衝突時取代舊紀錄
    @m(a = 1)
    void insert(NetworkRecord eventData);

    /**
     * Replaces on conflict like insert, so a record whose mId already exists overwrites that row.
     */
    @m(a = 1)
    void insertAll(List<NetworkRecord> eventData);

    @q(a = "select COUNT(*) from network")
    int count();

    /**
     * Records are matched by primary key only.
     */
    @e
    void delete(List<NetworkRecord> eventData);
}
