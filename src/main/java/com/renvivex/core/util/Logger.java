/*
 * Routes the Friday SDK's logging through android.util.Log under one tag, with each level checking
 * the same static switch, which stays off until setEnabled(true).
 */
package com.renvivex.core.util;

import android.util.Log;

/**
 * Log wrapper of the Friday SDK; silent until setEnabled(true).
 */
public class Logger {
    private static final String TAG = "Friday";
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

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

    public static void warn(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (enabled) {
            // Passing the throwable makes Log append its stack trace to the message.
            Log.e(TAG, message, throwable);
        }
    }

    public static void exception(String message, Throwable throwable) {
        // An alias of error, with the same tag and level.
        error(message, throwable);
    }
}
