package com.renvivex.report.event;

import com.renvivex.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationEvent extends BaseEvent {

    /**
     * Stays 0 when the two-argument constructor is used, and is still written to the JSON as 0.
     */
    long duration;

    public DurationEvent(String code, String category) {
        super(code, category);
    }

    public DurationEvent(String code, String category, long duration) {
        super(code, category);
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
