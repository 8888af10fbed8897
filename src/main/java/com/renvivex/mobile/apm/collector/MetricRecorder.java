/*
 * Stores one app-launch measurement off the caller's thread. recordAppLaunch builds a launch
 * record from the start and end timestamps and saves it through the launch data source. It then
 * asks the shared report manager, which it holds only as a Flusher, to flush. The record is stored
 * before the flush is requested, so the flush can find it.
 */
package com.renvivex.mobile.apm.collector;

import com.renvivex.mobile.apm.trace.Flusher;
import com.renvivex.mobile.apm.data.AppLaunchDataSource;
import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.report.ReportManager;
import com.renvivex.mobile.apm.util.ApmLogger;
import com.renvivex.mobile.apm.util.IdGenerator;

/**
 * 在后台线程保存应用启动记录并触发上报
 */
public class MetricRecorder {

    private AppLaunchDataSource store = new AppLaunchDataSource();
    private Flusher flusher = ReportManager.getInstance();

    /**
     * Each call starts a new thread and returns at once. Cost is endTime minus startTime, so 1200
     * and 1650 give 450. Any exception from building, storing or flushing is logged and never
     * reaches the caller.
     */
    public void recordAppLaunch(long startTime, long endTime) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AppLaunchRecord record = new AppLaunchRecord();
                    record.setLaunchCostTime(endTime - startTime);
                    // Span id, trace id and uniqueId each get a separate generated id.
                    record.setSpanId(IdGenerator.generateId());
                    record.setTraceId(IdGenerator.generateId());
                    record.setUniqueId(IdGenerator.generateId());
                    record.setStartTime(startTime);
                    store.insert(record);
                    flusher.flush();
                } catch (Exception e) {
                    ApmLogger.error(e);
                }
            }
        }.start();
    }
}
