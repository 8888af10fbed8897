package com.evrebex.util;

import android.content.Context;

/**
 * The update policy id the server gave last, sent back with the next update check.
 */
public class PolicyUtil {
    private static final String PREFS_NAME = "mengyou_policy";
    private static final String KEY_POLICY_ID = "policyId";

    public static void savePolicyId(Context context, String policyId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_POLICY_ID, policyId).apply();
    }

    public static String getPolicyId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_POLICY_ID, null);
    }
}
