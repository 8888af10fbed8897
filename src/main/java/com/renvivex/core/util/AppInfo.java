/*
 * Reads the version code and name from the PackageManager entry of the app's own package and picks
 * a device id, falling back to defaults rather than throwing.
 */
package com.renvivex.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Version and device id of the running app.
 */
public class AppInfo {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // A lookup failure is logged and turned into null, which the getters map to 0 and "".
            Logger.error("packageInfo", e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * ANDROID_ID, or the install id where the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the stored
        // random install id.
        return TextUtils.isEmpty(id) ? DeviceIdentifier.getInstallId(context) : id;
    }
}
