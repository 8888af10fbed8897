/*
 * Adapts Volley's JSON object request to the app's own listener types. Each success passes the
 * parsed JSONObject straight through, and each Volley failure is wrapped in a RequestError before
 * it reaches the error listener.
 */
package com.renvivex.core.util.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvivex.core.util.net.Requests;
import com.renvivex.core.util.net.error.RequestError;

import org.json.JSONObject;

/**
 * A JSON object posted (or fetched) with a JSON object answer, over Volley's JsonObjectRequest.
 */
public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, JSONObject body,
                       final Requests.ResponseListener<JSONObject> listener,
                       final Requests.ErrorListener errorListener) {
        super(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Wrapping keeps Volley's networkResponse on the RequestError, so callers still
                // see the HTTP status, and keeps the Volley error as its cause.
                errorListener.onErrorResponse(new RequestError(error));
            }
        });
    }
}
