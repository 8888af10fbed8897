/*
 * Declares the reads, writes and deletes Room runs against the appLaunch table of AppLaunchRecord
 * rows; AppLaunchDaoImpl supplies the SQL, the binding and the transactions.
 */
package com.renvivex.mobile.apm.data.db.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;

import java.util.List;

/**
 * APP啟動紀錄相關資料庫操作
 */
@Dao
public interface AppLaunchDao {
    @Query("select * from appLaunch")
    List<AppLaunchRecord> getAll();

    // 衝突時取代舊紀錄
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppLaunchRecord eventData);

    /**
     * A record whose mId matches a stored row overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AppLaunchRecord> eventData);

    @Query("select COUNT(*) from appLaunch")
    int count();

    /**
     * Rows are matched by mId alone.
     */
    @Delete
    void delete(List<AppLaunchRecord> eventData);
}
