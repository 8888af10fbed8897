/*
 * Monitor record for one WebSocket connection, tagged with type websocket. It is serialized with
 * only the common monitor keys.
 */
package com.evrebex.myou.monitor.model;

import android.text.TextUtils;

import com.evrebex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket 监控信息
 */

public class WebSocketMonitorEntity extends BasicMonitorEntity {

    /**
     *
     * @param webSocketAddress WebSocket请求地址，不可为空
     * @param statusCode WebSocket请求状态码
     * @param errorMessage WebSocket请求错误信息
     * @param timeCost WebSocket请求耗时
     */
    public WebSocketMonitorEntity(String webSocketAddress, int statusCode, String errorMessage, int timeCost) {
        // The super call has to come first, so the base fields are set before an empty address
        // throws IllegalArgumentException.
        super("websocket", webSocketAddress, statusCode, errorMessage, timeCost);
        if (TextUtils.isEmpty(webSocketAddress)) {
            throw new IllegalArgumentException("params can not be empty");
        }
    }

    @Override
    public JSONObject parseToJSONObject() {
        // Same keys as the HTTP record, without http_method. After a JSONException the partly
        // filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("monitor_type", type);
            jsonObject.put("service_address", serviceAddress);
            jsonObject.put("status_code", statusCode);
            jsonObject.put("error_message", errorMessage);
            jsonObject.put("time_cost", timeCost);
            jsonObject.put("date_time", dateTime);
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }
        return jsonObject;
    }
}
