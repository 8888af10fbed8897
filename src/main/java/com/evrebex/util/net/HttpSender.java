/*
 * Wraps the RequestManager queue in a singleton that tags each request it sends with itself and
 * keeps a count: send raises it, and a finished listener registered once on the shared queue
 * lowers it for those tagged requests only.
 */
package com.evrebex.util.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on the RequestManager queue and counts those not finished yet.
 */
public class HttpSender {
    private static HttpSender sInstance;
    private final AtomicInteger mPending = new AtomicInteger();

    private HttpSender() {
        RequestManager.getInstance().getQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // An identity check on the tag, so requests added to the queue by other code never
                // change the count.
                if (request.getTag() == HttpSender.this) {
                    mPending.decrementAndGet();
                }
            }
        });
    }

    public static synchronized HttpSender getInstance() {
        if (sInstance == null) {
            sInstance = new HttpSender();
        }
        return sInstance;
    }

    public int getPendingCount() {
        return mPending.get();
    }

    public void send(Request<?> request) {
        request.setTag(this);
        mPending.incrementAndGet();
        RequestManager.getInstance().add(request);
    }
}
