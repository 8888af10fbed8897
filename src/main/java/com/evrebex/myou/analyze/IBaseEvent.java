/*
 * Common interface for cached events: JSON form, event type and JSON name.
 */
package com.evrebex.myou.analyze;

import org.json.JSONObject;

public interface IBaseEvent {
    
    public JSONObject parseToJSONObject();
    
    public String getEventType();
    
    public String getJsonName();
}
