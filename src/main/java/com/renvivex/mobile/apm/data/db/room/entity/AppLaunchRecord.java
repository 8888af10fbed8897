package com.renvivex.mobile.apm.data.db.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * Stored in table appLaunch with columns key, value, startTime and endTime, plus mId and uniqueId
 * inherited from BaseRecord.
 */
@Entity(tableName = AppLaunchRecord.TABLE_NAME)
public class AppLaunchRecord extends BaseRecord {

    /**
     * A constant, not a column. It keeps the tableName annotation and any SQL on one name.
     */
    @Ignore
    public static final String TABLE_NAME = "appLaunch";

    private String key;
    private String value;

    private Long startTime;
    private Long endTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
