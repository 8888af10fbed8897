/*
 * Adapts Volley's JsonObjectRequest to the SDK's listener types, forwarding parsed JSON unchanged
 * and wrapping each VolleyError in a RequestError that keeps its network response and cause.
 */
package com.evrebex.util.net.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.evrebex.util.net.Response;
import com.evrebex.util.net.error.RequestError;

import org.json.JSONObject;

/**
 * A request with a JSON object body and a JSON object answer (Volley's JsonObjectRequest).
 */
public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, JSONObject body, final Response.Listener<JSONObject> listener,
                       final Response.ErrorListener errorListener) {
        // Both listeners are called through, so a null listener fails only when its callback
        // fires.
        super(method, url, body, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                errorListener.onErrorResponse(new RequestError(error));
            }
        });
    }
}
