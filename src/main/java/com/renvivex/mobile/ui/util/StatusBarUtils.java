package com.renvivex.mobile.ui.util;

import android.content.Context;

public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * The status bar height in px, or 0 when it cannot be read.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
