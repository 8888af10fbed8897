/*
 * Holds one HTTP call's outcome as a record of type "http" and adds the request method to the base
 * fields. Built from live values, it stamps the current time. Built from the JSON that toJSON
 * writes, it keeps the stored time, so records can round-trip.
 */
package com.evrebex.monitor;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMonitorRecord extends MonitorRecord {

    String httpMethod;

    HttpMonitorRecord(String address, int code, String message, int time, String method) {
        super("http", address, code, message, time);
        // This check runs after the base constructor; null counts as empty, and throwing means no
        // record is returned.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(method)) {
            throw new IllegalArgumentException("params can not be empty");
        }
        httpMethod = method.toUpperCase();
    }

    HttpMonitorRecord(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // If a key is missing, getString throws; the catch below then leaves httpMethod null.
            if (TextUtils.isEmpty(jsonObject.getString(KEY_SERVICE_ADDRESS)) || TextUtils.isEmpty(jsonObject.getString(KEY_HTTP_METHOD))) {
                throw  new IllegalArgumentException("params can not be empty");
            }
            httpMethod = jsonObject.getString(KEY_HTTP_METHOD).toUpperCase();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() {
        // A failed put is only logged, and the partly filled object is still returned.
        JSONObject record = new JSONObject();
        try {
            record.put(KEY_MONITOR_TYPE, monitorType);
            record.put(KEY_SERVICE_ADDRESS, serviceAddress);
            record.put(KEY_STATUS_CODE, statusCode);
            record.put(KEY_ERROR_MESSAGE, errorMessage);
            record.put(KEY_TIME_COST, timeCost);
            record.put(KEY_DATE_TIME, dateTime);
            record.put(KEY_HTTP_METHOD, httpMethod);
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        return record;
    }
}
