/*
 * Sends batches of span JSON to a collector over OkHttp. upload wraps a JSONArray as an
 * application/json body, and post builds a request with fixed agent headers and enqueues it, so
 * the outcome arrives later on the caller's callback. The target URL is chosen for each request
 * from the static override and the APM config. Callers reach it through a singleton that is
 * created lazily.
 */
package com.renvivex.mobile.apm.network;

import com.renvivex.mobile.apm.manager.ApmManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;

public class ReportClient {

    private final static String JSON_MEDIA_TYPE = "application/json";
    private final static long CONNECT_TIMEOUT_SECONDS = 15L;
    private static ReportClient instance;
    private static String collectorUrl;

    /**
     * The collector endpoint; null (the default) means the production or test one below.
     */
    public static void setCollectorUrl(String url) {
        collectorUrl = url;
    }

    /**
     * Creates the single instance on first use under the class lock; the second null check stops
     * two racing callers from both constructing one.
     */
    public static ReportClient getInstance() {
        if (instance == null) {
            synchronized (ReportClient.class) {
                if (instance == null) {
                    instance = new ReportClient();
                }
            }
        }
        return instance;
    }

    private void post(RequestBody body, Callback callback) {
        ApmManager apmManager = ApmManager.getInstance();
        String prodUrl = "https://apm.example/api/apm/collect/metric";
        String testUrl = "http://apm-test.example/api/apm/collect/metric";
        // An explicit collectorUrl wins; otherwise the config's logging flag picks the test
        // endpoint when true and production when false.
        String url = collectorUrl != null ? collectorUrl : (apmManager.getConfig().getLoggingEnabled() ? testUrl : prodUrl);

        Headers headers = new Headers.Builder().add("x-agent-version", "1.0.0.0")
                .add("x-apm-data-type", "myou-apm-span").build();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();
        // enqueue returns at once and runs the call on OkHttp's dispatcher threads, so the
        // callback runs off the calling thread.
        createClient().newCall(request).enqueue(callback);
    }

    public void upload(JSONArray jsonArray, Callback callback) {
        post(RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), jsonArray.toString()), callback);
    }

    /**
     * A fresh client is built for each request with a 15-second connect timeout; read and write
     * timeouts keep OkHttp's defaults.
     */
    private OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

}
