/*
 * Puts several DataSource stores behind one object. ReportManager registers the network and launch
 * sources; this class then reads every stored record, sums the counts, and sends deletions back to
 * the matching source by record type.
 */
package com.renvivex.mobile.apm.data;

import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.data.db.room.entity.BaseRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;
import com.renvivex.mobile.apm.util.ApmLogger;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    /**
     * Stays null until addDataSource runs, and the other methods iterate it without a null check,
     * so registration must come first.
     */
    private List<DataSource<? extends BaseRecord>> dataSources;

    public void addDataSource(DataSource<? extends BaseRecord> dataSource) {
        if (dataSources == null) {
            dataSources = new ArrayList<>();
        }
        dataSources.add(dataSource);
    }

    // 返回数据库中目前存储的所有的数据
    public List<BaseRecord> queryAllData() {
        List<BaseRecord> ret = new ArrayList<>();
        for (DataSource<? extends BaseRecord> dataSource : dataSources) {
            // Results are appended in registration order, so with network then launch registered,
            // all network records come before launch records.
            if (dataSource.queryAll() != null) {
                ret.addAll(dataSource.queryAll());
            }
        }
        ApmLogger.debug("DataManager queryAllData. size = " + ret.size());
        return ret;
    }

    public int count() {
        int ret = 0;
        for (DataSource<? extends BaseRecord> dataSource : dataSources) {
            // Sources return 0 on failure, so a failed store only lowers the total; for example,
            // 12 network plus 3 launch records gives 15.
            ret += dataSource.count();
        }
        return ret;
    }

    public void deleteReported(List<BaseRecord> reportedList) {
        List<NetworkRecord> networkRecordList = new ArrayList<>();
        List<AppLaunchRecord> appLaunchRecordList = new ArrayList<>();

        // Records are split by concrete type; a record of any other BaseRecord subtype goes into
        // neither list and is deleted nowhere.
        for (BaseRecord r : reportedList) {
            if (r instanceof NetworkRecord) {
                networkRecordList.add((NetworkRecord) r);
            } else if (r instanceof AppLaunchRecord) {
                appLaunchRecordList.add((AppLaunchRecord) r);
            }
        }

        // Each matching source receives only the list for its own type, and gets its delete call
        // even when that list is empty.
        for (DataSource<? extends BaseRecord> dataSource : dataSources) {
            if (dataSource instanceof NetworkDataSource) {
                ApmLogger.debug("DataManager delete network data. ");
                ((NetworkDataSource) dataSource).delete(networkRecordList);
            }
            if (dataSource instanceof AppLaunchDataSource) {
                ApmLogger.debug("DataManager delete appLaunch data. ");
                ((AppLaunchDataSource) dataSource).delete(appLaunchRecordList);
            }
        }
    }

}
