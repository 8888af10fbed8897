/*
 * Declares the Room operations on the network table of NetworkRecord rows, shaped like
 * AppLaunchDao: a full read, a count, replacing inserts and a batch delete.
 */
package com.renvivex.mobile.apm.data.db.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

import java.util.List;

/**
 * 網路紀錄相關資料庫操作
 */
@Dao
public interface NetworkDao {
    @Query("select * from network")
    List<NetworkRecord> getAll();

    // 衝突時取代舊紀錄
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(NetworkRecord eventData);

    /**
     * Conflicting rows are replaced, as with the single insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<NetworkRecord> eventData);

    @Query("select COUNT(*) from network")
    int count();

    @Delete
    void delete(List<NetworkRecord> eventData);
}
