/*
 * Process-wide entry point for the monitoring SDK. getInstance lazily creates one shared manager.
 * init stores the context and builds a fresh ApmConfig, and the later setters change that config.
 * setSampled and setBatchSize need init first: without it they only log an error and change
 * nothing. getConfig and getContext return null until init runs.
 */
package com.renvivex.mobile.apm.manager;

import android.content.Context;
import android.util.Log;

import com.renvivex.mobile.apm.report.ReportManager;
import com.renvivex.mobile.apm.util.ApmLogger;

/**
 * apm管理类
 */
public class ApmManager {

    private static final String TAG = "AcmeApm";
    private Context context;
    private ApmConfig config;

    private static ApmManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ApmManager getInstance() {
        if (instance == null) {
            instance = new ApmManager();
        }
        return instance;
    }

    /**
     * Each call replaces the previous config, so sampling and batch size set earlier go back to
     * their defaults. It also switches ApmLogger output on or off for the whole process.
     */
    public void init(Context context, String appId, String appKey, boolean loggingEnabled) {
        this.context = context;
        config = new ApmConfig();
        config.setAppKey(appKey);
        config.setLoggingEnabled(loggingEnabled);
        config.setAppId(appId);
        ApmLogger.setEnabled(loggingEnabled);
    }

    public void setSampled(boolean sampled) {
        if (config == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        config.setSampled(sampled);
    }

    public void setBatchSize(int batchSize) {
        if (config == null) {
            Log.e(TAG, "Please call init first!");
            return;
        }
        config.setBatchSize(batchSize);
    }

    /**
     * Delegates straight to ReportManager's report, with no check that init has run.
     */
    public void flush() {
        ReportManager.getInstance().report();
    }

    public ApmConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }
}
