/*
 * Page view event with code "page_view". start() records the start time, stop() sets duration to
 * the milliseconds since then, and toJson adds the page as "name".
 */
package com.renvivex.report.event;

import com.renvivex.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent extends DurationEvent {

    String pageName;
    long startTime;

    public PageViewEvent(String pageName, String sessionId) {
        super("page_view", sessionId);
        this.pageName = pageName;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Without an earlier start(), startTime is 0 and the duration becomes the full current
        // epoch time in milliseconds.
        duration = System.currentTimeMillis() - startTime;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonEvent = super.toJson();
        try {
            jsonEvent.put("name", pageName);
        } catch (JSONException e) {
            Logger.error("Parse json object exception", e);
        }

        return jsonEvent;
    }

    public String getPageName() {
        return pageName;
    }

    public long getStartTime() {
        return this.startTime;
    }

}
