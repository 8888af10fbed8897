package com.renvivex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.evrebex.util.DeviceInfoUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Device, locale and network facts sent with Friday reports, over com.evrebex.util.DeviceInfoUtil.
 * Reads no IMEI, so needs no phone permission.
 */
public class DeviceIdentifier {
    private static final String PREFS_NAME = "friday_device";
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * Keys device_model, os, os_version, device_brand (and DeviceInfoUtil's others).
     */
    public static Map<String, String> getDeviceInfo() {
        return DeviceInfoUtil.getDeviceProperties();
    }

    public static String getCpu() {
        return DeviceInfoUtil.getCpuInfo();
    }

    public static String getResolution(Context context) {
        return DeviceInfoUtil.getResolution(context);
    }

    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String[] getCountryLanguage(Context context) {
        return DeviceInfoUtil.getCountryAndLanguage(context);
    }

    public static String getCarrier(Context context) {
        return DeviceInfoUtil.getCarrier(context);
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }

    /**
     * [0] is the network type (WIFI, MOBILE...), empty when offline; [1] its subtype.
     */
    public static String[] getAccess(Context context) {
        return DeviceInfoUtil.getNetworkAccessInfo(context);
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    public static String getUserId(Context context) {
        return getInstallId(context);
    }
}
