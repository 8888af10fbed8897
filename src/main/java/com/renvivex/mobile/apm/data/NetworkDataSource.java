/*
 * Wraps the shared Room database's network DAO as a DataSource, so DataManager can store, list,
 * count and remove network records; each call logs and swallows any exception.
 */
package com.renvivex.mobile.apm.data;

import com.renvivex.mobile.apm.data.db.ApmDatabaseHolder;
import com.renvivex.mobile.apm.data.db.room.APMDatabase;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;
import com.renvivex.mobile.apm.util.ApmLogger;

import java.util.ArrayList;
import java.util.List;

public class NetworkDataSource implements DataSource<NetworkRecord> {

    private APMDatabase database;

    public NetworkDataSource() {
        // The database is read once from the shared holder here and reused by every method.
        this.database = ApmDatabaseHolder.getInstance().getDatabase();
    }

    @Override
    public void insert(NetworkRecord record) {
        try {
            database.networkDao().insert(record);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

    @Override
    public List<NetworkRecord> queryAll() {
        try {
            return database.networkDao().getAll();
        } catch (Exception e) {
            ApmLogger.error(e);
            // A failed query returns an empty list rather than null, so callers can loop over it.
            return new ArrayList<>();
        }
    }

    @Override
    public int count() {
        try {
            return database.networkDao().count();
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        // Reached only when counting threw; returning 0 keeps this store out of the threshold
        // total.
        return 0;
    }

    @Override
    public void delete(List<NetworkRecord> recordList) {
        try {
            database.networkDao().delete(recordList);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

}
