/*
 * Shows short toasts behind a static on switch, skipping any call with a null context.
 */
package com.evrebex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toasts; on unless setEnabled(false).
 */
public class ToastUtil {
    private static boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void show(Context context, String msg) {
        if (sEnabled && context != null) {
            // Toast needs a Looper thread, usually the main one.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
