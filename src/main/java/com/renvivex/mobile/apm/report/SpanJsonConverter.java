/*
 * Turns stored records into the flat span JSON objects the collector receives and gathers them in
 * one JSONArray. appendRecords dispatches each record by type: a network record expands into up to
 * four phase spans in DNS, TCP, SSL, HTTP order, and a launch record becomes one span. Every span
 * shares the common fields set by buildSpanJson. Any builder that fails or lacks timing logs the
 * problem and yields nothing, so one bad record does not stop the batch. ReportManager uses one
 * converter per round and reads the result with getJsonArray.
 */
package com.renvivex.mobile.apm.report;

import android.os.Build;

import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;
import com.renvivex.mobile.apm.data.db.room.entity.BaseRecord;
import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;
import com.renvivex.mobile.apm.manager.ApmManager;
import com.renvivex.mobile.apm.util.ApmLogger;
import com.renvivex.mobile.apm.util.HttpInfoUtils;
import com.renvivex.mobile.apm.util.IdGenerator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpanJsonConverter implements SpanConverter {

    /**
     * Grows with each append and is never cleared, so a new converter for each batch keeps batches
     * separate.
     */
    private JSONArray jsonArray;

    public SpanJsonConverter() {
        jsonArray = new JSONArray();
    }

    /**
     * Declared to throw Exception because JSONObject.put throws the checked JSONException; every
     * caller catches and logs it.
     */
    private JSONObject buildSpanJson(String traceId, String spanId, String spanName, String spanType, long start, long cost) throws Exception {
        JSONObject json = new JSONObject();
        json.put("traceId", traceId);
        json.put("spanId", spanId);
        // agentId is the word Android followed by the device's OS release string.
        json.put("agentId", "Android " + Build.VERSION.RELEASE);
        json.put("appId", ApmManager.getInstance().getConfig().getAppId());

        json.put("spanName", spanName);
        json.put("spanType", spanType);
        json.put("rootType", 0);
        json.put("version", ApmManager.getInstance().getConfig().getAppKey());
        json.put("networkType", HttpInfoUtils.getNetworkType());

        json.put("spanStartTimeMills", start);
        // Nanoseconds are the millisecond start scaled by a million, for example 1500 gives
        // 1500000000; because start is a long, the product is computed in long.
        json.put("spanStartTimeNanos", 1000000 * start);
        json.put("timeCost", cost);
        return json;
    }

    @Override
    public JSONObject dnsSpanJson(NetworkRecord networkRecord) {
        try {
            // The timestamps are boxed and can be null; if either one is missing, no DNS span is
            // built.
            if (networkRecord.getDnsStartTime() == null || networkRecord.getDnsEndTime() == null) {
                return null;
            }
            // Example: a DNS start of 1500 and an end of 1540 give a cost of 40, in the same unit
            // as the timestamps.
            long cost = networkRecord.getDnsEndTime() - networkRecord.getDnsStartTime();
            // Each phase span gets a freshly generated span id but shares the record's trace id,
            // which ties the phases of one request together.
            JSONObject json = buildSpanJson(networkRecord.getTraceId(), IdGenerator.generateId(), "DNS",
                    "DNS_RESOLUTION", networkRecord.getDnsStartTime(), cost);
            json.put("domain", networkRecord.getHost());
            json.put("ip", networkRecord.getDnsIPAddress());
            return json;
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        return null;
    }

    @Override
    public JSONObject tcpSpanJson(NetworkRecord networkRecord) {
        try {
            // A missing connect start or end means no TCP span for this record.
            if (networkRecord.getConnectStartTime() == null || networkRecord.getConnectEndTime() == null) {
                return null;
            }
            long cost = networkRecord.getConnectEndTime() - networkRecord.getConnectStartTime();
            JSONObject json = buildSpanJson(networkRecord.getTraceId(), IdGenerator.generateId(), "TCP",
                    "TCP_CONNECT", networkRecord.getConnectStartTime(), cost);
            json.put("ip", networkRecord.getConnectIPAddress());
            return json;
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        return null;
    }

    @Override
    public JSONObject sslSpanJson(NetworkRecord networkRecord) {
        try {
            // An SSL span exists only when both secure-connect timestamps are present, so a
            // request without them contributes no SSL entry.
            if (networkRecord.getSecureConnectStartTime() == null || networkRecord.getSecureConnectEndTime() == null) {
                return null;
            }
            long cost = networkRecord.getSecureConnectEndTime() - networkRecord.getSecureConnectStartTime();
            return buildSpanJson(networkRecord.getTraceId(), IdGenerator.generateId(), "SSL",
                    "SSL_CONNECT", networkRecord.getSecureConnectStartTime(), cost);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        return null;
    }

    @Override
    public JSONObject httpSpanJson(NetworkRecord networkRecord) {
        try {
            if (networkRecord.getHttpStartTime() == null || networkRecord.getHttpEndTime() == null) {
                return null;
            }
            long cost = networkRecord.getHttpEndTime() - networkRecord.getHttpStartTime();
            // Unlike the other phases, the HTTP span reuses the span id stored on the record
            // instead of generating a new one.
            JSONObject json = buildSpanJson(networkRecord.getTraceId(), networkRecord.getRequestSpanId(), "HTTP",
                    "HTTP_REQUEST", networkRecord.getHttpStartTime(), cost);
            // The url field is host and path concatenated exactly as stored, with nothing inserted
            // between them.
            json.put("url", networkRecord.getHost() + networkRecord.getPath());
            json.put("httpMethod", networkRecord.getHttpMethod());
            json.put("statusCode", networkRecord.getStatusCode());
            json.put("responseSize", networkRecord.getResponseSize());
            json.put("requestSize", networkRecord.getRequestSize());
            return json;
        } catch (Exception e) {
            ApmLogger.error(e);
        }
        return null;
    }

    /**
     * Each phase is checked on its own, so a record with only HTTP timings still yields its HTTP
     * span, and a record with none yields nothing.
     */
    private void appendSpan(NetworkRecord networkRecord) {
        try {
            JSONObject dns = dnsSpanJson(networkRecord);
            if (dns != null) {
                jsonArray.put(dns);
            }
            JSONObject tcp = tcpSpanJson(networkRecord);
            if (tcp != null) {
                jsonArray.put(tcp);
            }
            JSONObject ssl = sslSpanJson(networkRecord);
            if (ssl != null) {
                jsonArray.put(ssl);
            }
            JSONObject http = httpSpanJson(networkRecord);
            if (http != null) {
                jsonArray.put(http);
            }
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

    private void appendAppLaunch(AppLaunchRecord appLaunchRecord) {
        try {
            // A launch span takes both ids and its cost directly from the record instead of
            // computing the cost from two timestamps.
            JSONObject json = buildSpanJson(appLaunchRecord.getTraceId(), appLaunchRecord.getSpanId(), "APP_LAUNCH_TIME",
                    "APP_LAUNCH", appLaunchRecord.getStartTime(), appLaunchRecord.getLaunchCostTime());
            jsonArray.put(json);
        } catch (Exception e) {
            ApmLogger.error(e);
        }
    }

    @Override
    public void appendRecords(List<BaseRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        for (BaseRecord r : records) {
            // Null entries are skipped, and records of any other type match neither branch and add
            // nothing.
            if (r == null) {
                continue;
            }
            if (r instanceof NetworkRecord) {
                appendSpan((NetworkRecord) r);
            } else if (r instanceof AppLaunchRecord) {
                appendAppLaunch((AppLaunchRecord) r);
            }
        }
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

}
