/*
 * Wraps the shared Room database's app-launch DAO as a DataSource, so DataManager can store, list,
 * count and remove launch records; each call logs and swallows any exception instead of passing it
 * to the caller.
 */
package com.renvivex.mobile.apm.data;

import com.renvivex.mobile.apm.data.db.ApmDatabaseHolder;
import com.renvivex.mobile.apm.data.db.room.APMDatabase;
import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.util.ApmLogger;

import java.util.ArrayList;
import java.util.List;

public class AppLaunchDataSource implements DataSource<AppLaunchRecord> {

    private APMDatabase database;

    public AppLaunchDataSource() {
        // The database is taken once from the shared holder when the source is built, and every
        // later call reuses it.
        this.database = ApmDatabaseHolder.getInstance().getDatabase();
    }

    @Override
    public void insert(AppLaunchRecord record) {
        try {
            database.appLaunchDao().insert(record);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

    @Override
    public List<AppLaunchRecord> queryAll() {
        try {
            return database.appLaunchDao().getAll();
        } catch (Exception e) {
            ApmLogger.error(e);
            // A failed query returns an empty list, never null, so callers can iterate the result
            // directly.
            return new ArrayList<>();
        }
    }

    @Override
    public int count() {
        try {
            return database.appLaunchDao().count();
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        // Reached only after a failed count; returning 0 adds nothing to the total that flush
        // compares with its threshold.
        return 0;
    }

    @Override
    public void delete(List<AppLaunchRecord> recordList) {
        try {
            database.appLaunchDao().delete(recordList);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

}
