/*
 * Builds one started Volley queue on the first getInstance call, with no cache and a HurlStack
 * network, for HttpSender and other callers to add requests to.
 */
package com.evrebex.util.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The SDK's one Volley queue (no response cache, so no Context needed).
 */
public class RequestManager {
    private static RequestManager sInstance;
    private final RequestQueue mQueue;

    private RequestManager() {
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // start launches the dispatcher threads that take requests off the queue.
        mQueue.start();
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public <T> Request<T> add(Request<T> request) {
        return mQueue.add(request);
    }

    /**
     * Package-private so HttpSender can register its finished listener on the same queue.
     */
    RequestQueue getQueue() {
        return mQueue;
    }
}
