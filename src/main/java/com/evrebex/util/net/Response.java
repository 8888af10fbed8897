package com.evrebex.util.net;

import com.evrebex.util.net.error.RequestError;

/**
 * Callbacks of a request, on the main thread.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
