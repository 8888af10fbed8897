/*
 * Static logging switch. Every method writes to the Android log under one tag, but only after
 * setEnabled(true); ApmManager.init calls setEnabled with its loggingEnabled flag. Until then, and
 * whenever it is false, all output is dropped.
 */
package com.renvivex.mobile.apm.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class ApmLogger {

    private static final String TAG = "AcmeApm";

    private static boolean enabled;

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void error(Throwable throwable) {
        if (enabled) {
            // The tag doubles as the message, so the detail comes from the throwable's stack
            // trace.
            Log.e(TAG, TAG, throwable);
        }
    }

    public static void setEnabled(boolean enabled) {
        ApmLogger.enabled = enabled;
    }
}
