/*
 * Supplies the mId primary key and the uniqueId column inherited by the entity subclasses. mId is
 * public and also reached through getPrimaryKey and setPrimaryKey, which the DAO uses to bind and
 * restore it.
 */
package com.renvivex.mobile.apm.data.db.room.entity;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import java.io.Serializable;

public class BaseRecord implements Serializable {

    @NonNull
    @PrimaryKey
    public Long mId;

    private String uniqueId;

    @NonNull
    public Long getPrimaryKey() {
        return mId;
    }

    public void setPrimaryKey(@NonNull Long primaryKey) {
        this.mId = primaryKey;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
