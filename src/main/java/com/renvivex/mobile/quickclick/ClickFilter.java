/*
 * Decides whether a click repeats the previous accepted click on the same view within a given
 * interval, keeping the last time and view id in static fields shared by all callers.
 */
package com.renvivex.mobile.quickclick;

import android.view.View;

/**
 * 快速点击过滤器
 */

public final class ClickFilter {

    private static long lastClickTime;

    private static int lastViewId;

    /**
     * 是否快速双击
     *
     * @param intervalMillis 时间间隔
     * @return true 是快速双击
     */
    public static boolean isFastDoubleClick(View view, long intervalMillis) {
        int viewId = view.getId();
        long time = System.currentTimeMillis();
        // abs keeps a clock moved backwards comparable: clicks at 1000 ms and 1400 ms on one view
        // with a 500 ms interval give 400 < 500, a double click.
        long timeInterval = Math.abs(time - lastClickTime);
        if (timeInterval < intervalMillis && viewId == lastViewId) {
            return true;
        }
        // A blocked click leaves these fields unchanged, so the window is measured from the last
        // accepted click.
        lastClickTime = time;
        lastViewId = viewId;
        return false;
    }
}
