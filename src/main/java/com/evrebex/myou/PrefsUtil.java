/*
 * Gives the SDK's general private preferences file, or null when the context is null.
 */
package com.evrebex.myou;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static final String GENERAL_PREFS = "mengyou_general";

    /**
     * The SDK's general preferences; null without a context.
     */
    public static SharedPreferences getGeneralPreference(Context context) {
        return context == null ? null : context.getSharedPreferences(GENERAL_PREFS, Context.MODE_PRIVATE);
    }
}
