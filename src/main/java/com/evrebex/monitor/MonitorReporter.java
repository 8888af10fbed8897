/*
 * Appends one JSON record per failed request to an array stored as a string under "records" in the
 * given preferences. The time taken is counted from the last call to recordStartTime.
 */
package com.evrebex.monitor;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records failed download requests (address, code, message, method, time taken) in the monitor cache.
 */
public class MonitorReporter {
    static final String KEY_RECORDS = "records";
    /**
     * volatile, because recordStartTime runs on the main thread and report runs on worker threads.
     * If recordStartTime was never called the value is 0, so time_cost is the whole epoch time.
     */
    private static volatile long sStartTime;

    public static void recordStartTime() {
        sStartTime = System.currentTimeMillis();
    }

    /**
     * synchronized, so two reports cannot both read the array and lose one of the appended
     * records. apply writes to disk asynchronously.
     */
    public static synchronized void report(SharedPreferences prefs, String url, int code, String msg, String method) {
        if (prefs == null) {
            return;
        }
        try {
            JSONArray records = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            JSONObject record = new JSONObject();
            record.put("monitor_type", "http");
            record.put("service_address", url);
            record.put("status_code", code);
            record.put("error_message", msg);
            record.put("http_method", method);
            record.put("time_cost", System.currentTimeMillis() - sStartTime);
            record.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            records.put(record);
            prefs.edit().putString(KEY_RECORDS, records.toString()).apply();
        } catch (JSONException e) {
            // If the stored string is not a valid JSON array, all stored records are dropped.
            prefs.edit().remove(KEY_RECORDS).apply();
        }
    }
}
