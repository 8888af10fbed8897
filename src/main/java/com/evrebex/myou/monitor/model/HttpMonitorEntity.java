/*
 * Monitor record for one HTTP call, tagged with type http. It adds an http_method key to the
 * common monitor JSON.
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 监控信息
 */

public class HttpMonitorEntity extends BasicMonitorEntity {

    /**
     *
     * @param httpAddress Http请求地址，不可为空
     * @param statusCode Http请求状态码
     * @param errorMessage Http请求错误信息
     * @param timeCost Http请求耗时
     * @param httpMethod Http请求方式，GET/POST, 不可为空
     */
    public HttpMonitorEntity(String httpAddress, int statusCode, String errorMessage, int timeCost, String httpMethod) {
        // The super call has to come first, so the base fields are set before the empty-address
        // and empty-method check throws IllegalArgumentException.
        super("http", httpAddress, statusCode, errorMessage, timeCost);
        if (TextUtils.isEmpty(httpAddress) || TextUtils.isEmpty(httpMethod)) {
            throw new IllegalArgumentException("params can not be empty");
        }
        // Stored in upper case, so get and Get both become GET.
        this.httpMethod = httpMethod.toUpperCase();
    }

    String httpMethod;

    @Override
    public JSONObject parseToJSONObject() {
        // Keys follow the monitor_list item layout in MonitorHelper, plus http_method. On a
        // JSONException the object is returned with the keys put so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("monitor_type", type);
            jsonObject.put("service_address", serviceAddress);
            jsonObject.put("status_code", statusCode);
            jsonObject.put("error_message", errorMessage);
            jsonObject.put("time_cost", timeCost);
            jsonObject.put("date_time", dateTime);
            jsonObject.put("http_method", httpMethod);
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        return jsonObject;
    }
}
