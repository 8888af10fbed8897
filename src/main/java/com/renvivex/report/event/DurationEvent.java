/*
 * Event that writes a "duration" number after the base fields. The two-argument constructor leaves
 * it 0 unless a subclass sets it.
 */
package com.renvivex.report.event;

import com.renvivex.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationEvent extends BaseEvent {

    /**
     * Written as given, without any unit conversion; PageViewEvent fills it in milliseconds.
     */
    long duration;

    public DurationEvent(String code, String sessionId) {
        super(code, sessionId);
    }

    public DurationEvent(String code, String sessionId, long duration) {
        super(code, sessionId);
        this.duration = duration;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonEvent = super.toJson();
        try {
            jsonEvent.put("duration", duration);
        } catch (JSONException e) {
            Logger.error("Parse json object exception", e);
        }

        return jsonEvent;
    }

}
