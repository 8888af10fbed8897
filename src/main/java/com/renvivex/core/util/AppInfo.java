package com.renvivex.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrebex.util.ApkUtil;
import com.evrebex.util.DeviceInfoUtil;

/**
 * Version and device id of the running app, for the Friday SDK (over com.evrebex.util).
 */
public class AppInfo {

    public static int getVersionCode(Context context) {
        return ApkUtil.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return ApkUtil.getVersionName(context);
    }

    /**
     * ANDROID_ID, or the install id where the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = DeviceInfoUtil.getDeviceId(context);
        return TextUtils.isEmpty(id) ? DeviceIdentifier.getInstallId(context) : id;
    }
}
