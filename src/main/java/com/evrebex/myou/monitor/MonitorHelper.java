/*
 * Uploads monitor records to the server as one JSON POST. sendMonitorEntitiesToServer posts a task
 * to the MengYouWorker queue. That task builds the request through getPostRequest and adds it to
 * RequestManager. createPostObject wraps the records, converted by createMonitorList, with the app
 * key and the platform tag. The single-record overload wraps its record in a one-element list and
 * then takes the same path.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.util.ExceptionUtils;
import com.evrebex.util.LogUtil;
import com.evrebex.util.net.RetryPolicy;
import com.evrebex.util.net.RequestManager;
import com.evrebex.util.net.Response;
import com.evrebex.util.net.error.RequestError;
import com.evrebex.util.net.request.JsonRequest;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.MengYouWorker;
import com.evrebex.myou.analyze.MengYouAnalyzeAgent;
import com.evrebex.myou.monitor.model.BasicMonitorEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控信息上传工具
 */

public class MonitorHelper {
    /**
     * Built once when the class loads, from whatever host name MengYouConfig returns at that
     * moment.
     */
    static final String POST_URL = "https://" + MengYouConfig.getHostName() + "/api/v1/monitor";
    static final String PLATFORM = "android_app";

    static void sendMonitorEntitiesToServer(final Context context, final ArrayList<BasicMonitorEntity> entities) {
        // Null or empty input queues no task.
        if (entities != null && entities.size() > 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestManager.getInstance().add(getPostRequest(context, entities));
                    } catch (Exception e) {
                        LogUtil.e("调用sendMonitorEntitiesToServer 线程接口出错");
                        LogUtil.e(ExceptionUtils.getStackTrace(e));
                        MengYouAnalyzeAgent.onError(ExceptionUtils.getStackTrace(e));
                    }
                }
            };
            MengYouWorker.getInstance().post(runnable);
        }
    }

    /**
     * The new list belongs to this call, so the success listener's clear only empties this private
     * list.
     */
    static void sendMonitorEntitiesToServer(final Context context, final BasicMonitorEntity entity) {
        ArrayList<BasicMonitorEntity> list = new ArrayList<>();
        list.add(entity);
        sendMonitorEntitiesToServer(context, list);
    }

    /**
     * get POST request
     *
     * @return POST request
     */
    static JsonRequest getPostRequest(Context context, final ArrayList<BasicMonitorEntity> entities) {
        // The JSON body is built here, on the worker thread, from the list's contents at this
        // moment.
        JsonRequest jsonRequest = new JsonRequest(JsonRequest.Method.POST,
                POST_URL,
                createPostObject(context, entities),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // On success the list passed in is emptied, so a caller holding that list
                        // sees it cleared.
                        if (entities != null) {
                            entities.clear();
                        }
                        LogUtil.d("http success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        // An error response is only logged, and the records are not queued again.
                        LogUtil.e("http error: " + error);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, with the charset taken from getParamsEncoding.
                return "application/json; charset=" + getParamsEncoding();
            }
        };

        jsonRequest.setRetryPolicy(new RetryPolicy(10000, 1, 1.0F));
        return jsonRequest;
    }

    /**
     * create post json object
     * <p>
     * json pattern:
     * {
     * "appkey" : "",
     * "platform" : "",
     * "monitor_list" : [
     * {
     * "monitor_type" : "",
     * "service_address" : "",
     * "status_code" : 0,
     * "error_message" : "",
     * "time_cost" : 0,
     * "date_time" : ""
     * },
     * ...
     * ]
     * }
     *
     * @return json object
     */
    static JSONObject createPostObject(Context context, ArrayList<BasicMonitorEntity> entities) {
        JSONObject jsonObject = new JSONObject();

        // If a JSONException occurs, the keys put before it stay in the object and are still sent.
        try {
            jsonObject.put("appkey", MengYouConfig.getMonitorAppKey(context));
            jsonObject.put("platform", PLATFORM);
            jsonObject.put("monitor_list", createMonitorList(entities));
        } catch (JSONException e) {
            LogUtil.e("Parse json object exception");
        }

        return jsonObject;
    }

    /**
     * parse ArrayList to JSONArray
     *
     * @return json array
     */
    static JSONArray createMonitorList(ArrayList<BasicMonitorEntity> entities) {
        JSONArray jsonArray = new JSONArray();

        if (entities != null) {
            for (BasicMonitorEntity entity : entities) {
                // Null records, and records whose parseToJSONObject returns null, are skipped, so
                // the array can be shorter than the list. parseToJSONObject runs twice for each
                // record that is kept.
                if (entity != null && entity.parseToJSONObject() != null) {
                    jsonArray.put(entity.parseToJSONObject());
                }
            }
        }

        return jsonArray;
    }
}
