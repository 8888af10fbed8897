/*
 * Holds the SDK's settings as static state: a settable server host with a default value, and a
 * flag for clearing the cache when there is no update. It reads the app keys from the manifest's
 * application meta-data and takes the device ID and MAC address from DeviceInfoUtil.
 */
package com.evrebex.myou;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrebex.util.DeviceInfoUtil;

/**
 * Settings of the MengYou SDK: the server host (a setting, "host[:port]") and the app keys, which the
 * app's manifest gives as meta-data.
 */
public class MengYouConfig {
    public static final String META_APP_KEY = "MENGYOU_APPKEY";
    public static final String META_MONITOR_APP_KEY = "MENGYOU_MONITOR_APPKEY";

    private static String sHostName = "myou.example";
    private static boolean sClearCacheWhenNoUpdate = true;

    public static String getHostName() {
        return sHostName;
    }

    /**
     * The value is stored as given, with no check of its "host[:port]" form.
     */
    public static void setHostName(String hostName) {
        sHostName = hostName;
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, META_APP_KEY);
    }

    public static String getMonitorAppKey(Context context) {
        return getMetaData(context, META_MONITOR_APP_KEY);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId(context);
    }

    public static String getDeviceMac(Context context) {
        return DeviceInfoUtil.getMacAddress(context);
    }

    public static boolean getClearCacheWhenNoUpdate() {
        return sClearCacheWhenNoUpdate;
    }

    /**
     * Gives null when the package is not found, when the application has no meta-data, or when the
     * value is not a String. Android stores a purely numeric meta-data value as a number, so such
     * a key reads as null here.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
