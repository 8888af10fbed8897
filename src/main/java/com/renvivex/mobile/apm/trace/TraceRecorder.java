/*
 * Gathers the timings and details of one HTTP call into a single NetworkRecord, with one method
 * per phase. When the call ends or fails, it stores the record and triggers a flush.
 * ApmEventListener creates one recorder per call, so all of a span's fields come from that call's
 * events. Timestamps are wall-clock milliseconds from now().
 */
package com.renvivex.mobile.apm.trace;

import com.renvivex.mobile.apm.data.NetworkDataSource;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;
import com.renvivex.mobile.apm.report.ReportManager;
import com.renvivex.mobile.apm.util.HttpInfoUtils;
import com.renvivex.mobile.apm.util.IdGenerator;

public class TraceRecorder implements TraceEventSink {

    /**
     * The record every phase method writes into; reportAndFlush stores this same object.
     */
    private NetworkRecord span = new NetworkRecord();
    private Flusher flusher = ReportManager.getInstance();
    private NetworkDataSource store = new NetworkDataSource();

    /**
     * Wall-clock time, so phase durations are differences of two values. For example, dnsStart at
     * 1000 and dnsEnd at 1035 give 35 ms of DNS.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void callStart(String host, String pathName, String method) {
        // A fresh unique id per call. The trace and span ids arrive later, from the request
        // headers.
        span.setUniqueId(IdGenerator.generateId());
        span.setHost(host);
        span.setPath(pathName);
        span.setHttpMethod(method);
        span.setNetworkType(HttpInfoUtils.getNetworkType());
    }

    @Override
    public void dnsStart() {
        span.setDnsStartTime(now());
    }

    @Override
    public void dnsEnd(String host, String addresses) {
        span.setDnsEndTime(now());
        span.setDnsIPAddress(addresses);
    }

    @Override
    public void connectStart(String address) {
        span.setConnectStartTime(now());
        span.setConnectIPAddress(address);
    }

    @Override
    public void secureConnectStart() {
        span.setSecureConnectStartTime(now());
    }

    @Override
    public void secureConnectEnd() {
        span.setSecureConnectEndTime(now());
    }

    @Override
    public void connectEnd(String address, String protocol) {
        // Overwrites the address set by connectStart with the one passed to this event.
        span.setConnectEndTime(now());
        span.setConnectIPAddress(address);
    }
    /**
     * Only records the failed route: the span is stored once, by the callEnd or callFailed that
     * always follows.
     */
    @Override
    public void connectFailed(String address, String protocol) {
        span.setConnectEndTime(now());
        span.setConnectIPAddress(address);
    }

    @Override
    public void requestHeadersStart() {
        span.setHttpStartTime(now());
    }

    @Override
    public void requestHeadersEnd(String traceId, String spanId) {
        // These ids are whatever the listener read from the request as it was written, so they may
        // be null or empty if the request lacked them.
        span.setTraceId(traceId);
        span.setRequestSpanId(spanId);
    }

    @Override
    public void requestBodyEnd(long bytesWritten) {
        span.setRequestSize(bytesWritten);
    }

    @Override
    public void setStatusCode(int statusCode) {
        span.setStatusCode(statusCode);
    }

    @Override
    public void responseBodyEnd(long totalBytesRead) {
        // The end time is set only here, so a call that fails before its response body is read has
        // no HTTP end time.
        span.setHttpEndTime(now());
        span.setResponseSize(totalBytesRead);
    }

    @Override
    public void callEnd() {
        reportAndFlush();
    }

    @Override
    public void callFailed() {
        reportAndFlush();
    }

    /**
     * The insert comes before the flush so that the flush can include this call's record. Both run
     * on whichever thread delivers callEnd or callFailed.
     */
    private void reportAndFlush() {
        store.insert(span);
        flusher.flush();
    }
}
