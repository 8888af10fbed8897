/*
 * Decides when stored APM records are sent and cleans up after them. flush compares the combined
 * record count with the configured batch size. report gathers records not already in flight,
 * converts them to span JSON and uploads them. The upload callback then either deletes the sent
 * records or frees their ids for a later round. reportedIds and the reporting flag are shared by
 * flush, report and the asynchronous callbacks.
 */
package com.renvivex.mobile.apm.report;

import com.renvivex.mobile.apm.data.AppLaunchDataSource;
import com.renvivex.mobile.apm.data.DataManager;
import com.renvivex.mobile.apm.data.NetworkDataSource;
import com.renvivex.mobile.apm.data.db.room.entity.BaseRecord;
import com.renvivex.mobile.apm.manager.ApmConfig;
import com.renvivex.mobile.apm.manager.ApmManager;
import com.renvivex.mobile.apm.network.ReportClient;
import com.renvivex.mobile.apm.trace.Flusher;
import com.renvivex.mobile.apm.util.ApmConstants;
import com.renvivex.mobile.apm.util.ApmLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 上报管理
 * 1、当缓存数据量达到 {@link com.renvivex.mobile.apm.manager.ApmConfig#getBatchSize()} 时，会触发数据上报。<br/>
 * 2、上报中的数据会记录在 {@link #reportedIds} 中，上报失败时会从中移除。<br/>
 * 3、当数据成功上报时，上报的数据会被删除。
 */
public class ReportManager implements Flusher {

    /**
     * Holds only the records newly claimed in reportedIds by the latest build; each upload's
     * callbacks get a copy, release exactly those ids on failure and delete exactly those records
     * on success.
     */
    private List<BaseRecord> reportRecords;
    /**
     * Unique ids of records whose upload is pending; buildReportArray skips any id listed here, so
     * such a record is not put into a second batch.
     */
    private List<String> reportedIds;

    private DataManager dataManager;
    private int reportThreshold;
    private boolean autoReport;
    /**
     * Set when an upload starts and cleared by its callback; flush returns early while it is set,
     * but a direct report() call does not check it.
     */
    private boolean reporting;
    private static ReportManager instance;

    /**
     * Registration order fixes the order of queried records: network records first, then launch
     * records.
     */
    private void initDataSources() {
        this.dataManager = new DataManager();
        dataManager.addDataSource(new NetworkDataSource());
        dataManager.addDataSource(new AppLaunchDataSource());
    }

    public ReportManager() {
        initDataSources();

        this.reportedIds = new ArrayList<>();

        ApmConfig config = ApmManager.getInstance().getConfig();
        this.reportThreshold = config.getBatchSize();
        // autoReport follows the config's sampled flag; when it is false flush never uploads,
        // though report() can still be called directly.
        this.autoReport = config.getSampled();
        this.reporting = false;
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    @Override
    synchronized public void flush() {
        if (!autoReport) {
            ApmLogger.debug("It is not auto report, so return.");
            return;
        }
        if (reporting) {
            ApmLogger.debug("Reporting, so return.");
            return;
        }
        int count = dataManager.count();
        ApmLogger.debug("db data count = " + count);
        // Example: with a batch size of 20, 19 stored records wait, and once 20 are stored the
        // next flush reports.
        if (count >= reportThreshold) {
            report();
        }
    }

    private JSONArray buildReportArray() {
        // Empties the previous round's list first; that round's callbacks hold their own copy, so
        // clearing it does not affect them.
        clearPendingRecords();

        List<BaseRecord> allData = dataManager.queryAllData();
        // allData是缓存在内存中的数据库中的数据
        for (BaseRecord r : allData) {
            // Example: if A, B and C are stored and B is still in flight, the batch is A and C,
            // and their ids are added.
            if (!reportedIds.contains(r.getUniqueId())) {
                // 数据库中的数据可能已经被写入到 reportedIds， 所以这里判断下
                reportRecords.add(r);
                reportedIds.add(r.getUniqueId());
            }
        }
        SpanJsonConverter converter = new SpanJsonConverter();
        converter.appendRecords(reportRecords);
        return converter.getJsonArray();
    }

    private void clearPendingRecords() {
        if (reportRecords == null) {
            reportRecords = new ArrayList<>();
        } else {
            reportRecords.clear();
        }
    }

    public void report() {
        JSONArray array = buildReportArray();

        // When no span JSON was produced, the method returns before setting reporting or
        // uploading.
        if (array == null || array.length() == 0) {
            return;
        }

        ApmLogger.debug("Start report data to server...");
        reporting = true;
        // This round's records: a report() made while this upload is in flight refills reportRecords.
        final List<BaseRecord> records = new ArrayList<>(reportRecords);

        ReportClient.getInstance().upload(array, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ApmLogger.debug("Report failed.");
                // Once these ids are removed, the next buildReportArray picks these still-stored
                // records up again.
                for (BaseRecord r : records) {
                    if (reportedIds.contains(r.getUniqueId())) {
                        reportedIds.remove(r.getUniqueId());
                    }
                }
                reporting = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 204 counts as success and deletes the records; other statuses leave them
                // stored and release their ids, as a failure does.
                if (response.code() == ApmConstants.HTTP_NO_CONTENT) {
                    // 上报成功
                    ApmLogger.debug("Report succeed.");
                    // Deletion goes through DataManager, which splits the batch by record type and
                    // hands each list to its source.
                    dataManager.deleteReported(records);
                } else {
                    // Reuses the failure path; onFailure never reads its exception argument, so
                    // null is passed.
                    onFailure(call, null);
                }
                reporting = false;
            }
        });
    }

}
