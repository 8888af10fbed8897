package com.evrebex.util;

import android.content.Context;

/**
 * The SDK's network checks, on the app's one NetworkUtil body.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return com.renvivex.mobile.util.NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * The same check under the name the analytics agent uses.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return com.renvivex.mobile.util.NetworkUtil.getNetworkType(context) == com.renvivex.mobile.util.NetworkUtil.NETWORK_WIFI;
    }
}
