package com.renvivex.core.util.net;

import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.renvivex.app.AppContext;

import java.io.File;

/**
 * The SDK's one Volley request queue, made on first use from AppContext's context. Built as
 * Volley.newRequestQueue does on API 9+, without that class, whose Apache HTTP path is gone.
 */
public class RequestQueue {
    private static volatile RequestQueue instance;
    private com.android.volley.RequestQueue queue;

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public synchronized <T> Request<T> add(Request<T> request) {
        if (queue == null) {
            File cacheDir = new File(AppContext.getContext().getCacheDir(), "volley");
            queue = new com.android.volley.RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue.add(request);
    }
}
