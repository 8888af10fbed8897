/*
 * Gives the private preferences in which MonitorReporter keeps its JSON array of failure records.
 */
package com.evrebex.monitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where download monitor records wait for upload.
 */
public class MonitorCache {
    private static final String PREFS_NAME = "mengyou_monitor";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
