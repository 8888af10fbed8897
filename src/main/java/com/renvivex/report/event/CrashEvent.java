/*
 * Crash event with code "crash". Its value goes out as "value", and toJson adds a "name" key after
 * the base fields.
 */
package com.renvivex.report.event;

import com.renvivex.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent extends BaseEvent {

    String name;

    public CrashEvent(String name, String value, String sessionId) {
        super("crash", value, sessionId);
        this.name = name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonEvent = super.toJson();
        try {
            jsonEvent.put("name", name);
        } catch (JSONException e) {
            Logger.error("Parse json object exception", e);
        }

        return jsonEvent;
    }
}
