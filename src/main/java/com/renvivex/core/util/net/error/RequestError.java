package com.renvivex.core.util.net.error;

import com.android.volley.VolleyError;

/**
 * A failed request: network error, timeout or an HTTP error status.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }

    @Override
    public String toString() {
        return "RequestError: " + getCause();
    }
}
