/*
 * Base of the report events. It holds an event code, session id, creation time, optional value and
 * optional properties, and toJson writes them as "$code", "$ts", "value" when non-null, then each
 * property as its own top-level key. Subclasses call super.toJson() and add their own keys. A
 * JSONException is logged and the object built so far is returned.
 */
package com.renvivex.report.event;

import com.renvivex.core.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the other report event will extend
 * this base event class
 */
public class BaseEvent implements JsonReportable {
    protected String code;
    String sessionId;
    long timestamp;
    String value;
    Map<String, Object> properties;

    public BaseEvent(String code, Map<String, Object> properties, String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        this.properties = properties;
        // The timestamp is taken at construction, not when the event is serialized.
        this.timestamp = System.currentTimeMillis();
    }

    public BaseEvent(String code, String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        this.timestamp = System.currentTimeMillis();
    }

    public BaseEvent(String code, String value, String sessionId) {
        this.sessionId = sessionId;
        this.code = code;
        this.timestamp = System.currentTimeMillis();
        this.value = value;
    }

    /**
     * The current event string format is JSON
     *
     * @return JSON as a string
     */
    @Override
    public String toJsonString() {
        return this.toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("$code", code);
            jsonEvent.put("$ts", timestamp);

            if (value != null) {
                jsonEvent.put("value", value);
            }

            if (properties != null && properties.size() > 0) {
                // Properties are written last, so a key such as "$code" or "value" replaces the
                // base field in the output.
                for (String key : properties.keySet()) {
                    jsonEvent.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.error("Parse json object exception", e);
        }

        return jsonEvent;
    }

}
