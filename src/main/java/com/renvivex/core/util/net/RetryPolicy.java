package com.renvivex.core.util.net;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeout in ms, retries and backoff multiplier of one request.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
