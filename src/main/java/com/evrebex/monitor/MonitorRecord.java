/*
 * Base for monitor records: it holds the common fields of a service call's outcome and the JSON
 * key names that subclasses read and write. One constructor takes live values and stamps the local
 * time. The other reads the same keys back from JSON, and subclasses supply toJSON to write them.
 */
package com.evrebex.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonitorRecord {

    String monitorType;
    String serviceAddress;
    int statusCode;
    String errorMessage;
    int timeCost;
    String dateTime;

    static final String KEY_MONITOR_TYPE = "monitor_type";
    static final String KEY_SERVICE_ADDRESS = "service_address";
    static final String KEY_STATUS_CODE = "status_code";
    static final String KEY_ERROR_MESSAGE = "error_message";
    static final String KEY_TIME_COST = "time_cost";
    static final String KEY_DATE_TIME = "date_time";
    static final String KEY_HTTP_METHOD = "http_method";

    /**
     * One formatter is shared by all records; its pattern gives local 24-hour time to the second.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MonitorRecord(String type, String address, int code, String message, int time) {
        monitorType = type;
        serviceAddress = address;
        statusCode = code;
        // A null message becomes an empty string, so the stored message is text rather than null.
        errorMessage = message == null ? "" : message;
        timeCost = time;
        Date now = new Date();
        dateTime = DATE_FORMAT.format(now);
    }

    public MonitorRecord(JSONObject jsonObject) {
        try {
            // Keys are read in this order; at the first missing key the exception is printed, and
            // later fields keep their defaults of null or 0.
            monitorType = jsonObject.getString(KEY_MONITOR_TYPE);
            serviceAddress = jsonObject.getString(KEY_SERVICE_ADDRESS);
            statusCode = jsonObject.getInt(KEY_STATUS_CODE);
            errorMessage = jsonObject.getString(KEY_ERROR_MESSAGE);
            timeCost = jsonObject.getInt(KEY_TIME_COST);
            dateTime = jsonObject.getString(KEY_DATE_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract JSONObject toJSON();
}
