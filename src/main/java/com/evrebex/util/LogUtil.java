/*
 * Gates every SDK log call on one static switch and writes under the MengYou tag, turning a null
 * message into the text "null".
 */
package com.evrebex.util;

import android.util.Log;

/**
 * Log output of the MengYou SDK; silent until setLogEnabled(true).
 */
public class LogUtil {
    private static final String TAG = "MengYou";
    /**
     * Off by default, so nothing is logged unless the host enables it.
     */
    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void d(String msg) {
        if (sLogEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sLogEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sLogEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
