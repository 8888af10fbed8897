/*
 * Holds one app launch measurement as a Room entity, with plain get/set pairs and no validation.
 * startTime and launchCostTime are boxed Long, so a value that was never set stays null instead of
 * becoming 0 in the stored row.
 */
package com.renvivex.mobile.apm.data.db.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * Stored in table appLaunch with columns traceId, spanId, startTime and launchCostTime, plus mId and uniqueId
 * inherited from BaseRecord.
 */
@Entity(tableName = AppLaunchRecord.TABLE_NAME)
public class AppLaunchRecord extends BaseRecord {

    @Ignore
    public static final String TABLE_NAME = "appLaunch";

    private String traceId;
    private String spanId;

    private Long startTime;
    private Long launchCostTime;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getLaunchCostTime() {
        return launchCostTime;
    }

    public void setLaunchCostTime(Long launchCostTime) {
        this.launchCostTime = launchCostTime;
    }
}
