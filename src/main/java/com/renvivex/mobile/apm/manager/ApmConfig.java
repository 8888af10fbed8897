/*
 * Holds the SDK settings as plain mutable fields with getters and setters. ApmManager.init creates
 * one and fills in the app id, app key and logging flag. Sampling and batch size keep their
 * defaults until ApmManager's setters change them.
 */
package com.renvivex.mobile.apm.manager;

import com.renvivex.mobile.apm.util.ApmConstants;

public class ApmConfig {

    private boolean loggingEnabled = false;

    private String appKey = "";

    private boolean sampled = true;

    /**
     * Defaults to ApmConstants.MAX_BATCH_SIZE, which is 20.
     */
    private int batchSize = ApmConstants.MAX_BATCH_SIZE;

    private String appId = "";

    public boolean getLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean getSampled() {
        return sampled;
    }

    public void setSampled(boolean sampled) {
        this.sampled = sampled;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
