package com.evrebex.util.net.error;

import com.android.volley.VolleyError;

/**
 * A failed request: Volley's error, with its network response when there was one.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}
