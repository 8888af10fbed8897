package com.renvivex.core.util.net;

import com.renvivex.core.util.net.error.RequestError;

/**
 * Listener types of the SDK's requests (Volley's Response.Listener / ErrorListener).
 */
public class Requests {

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
