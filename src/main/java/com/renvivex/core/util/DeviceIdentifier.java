/*
 * Reads build, display, locale, telephony and connectivity facts from system services and Build
 * fields on each call, and keeps one random install id in private SharedPreferences. Only
 * getInstallId holds state; the other methods build fresh values each time.
 */
package com.renvivex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device, locale and network facts sent with reports. Reads no IMEI, so needs no phone permission.
 */
public class DeviceIdentifier {
    private static final String PREFS_NAME = "friday_device";
    private static final String KEY_INSTALL_ID = "install_id";

    public static Map<String, String> getDeviceInfo() {
        // A new map on each call with four fixed keys; DeviceInfoUtil copies it and adds more.
        Map<String, String> info = new HashMap<>();
        info.put("device_model", Build.MODEL);
        info.put("os", "Android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_brand", Build.BRAND);
        return info;
    }

    public static String getCpu() {
        // The first supported ABI is the preferred one, for example arm64-v8a; an empty array
        // gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, so a 1080 by 2340 portrait screen gives "1080*2340"
        // and the swapped pair in landscape.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String[] getCountryLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The country can be "" when the locale has none, as for plain "en".
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC plus MNC digits, where getCarrier gives the network
        // operator's display name.
        return tm == null ? "" : tm.getSimOperator();
    }

    /**
     * [0] is the network type (WIFI, MOBILE...), empty when offline; [1] its subtype.
     */
    public static String[] getAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one still connecting, yields two empty strings instead of null.
        if (info == null || !info.isConnected()) {
            return new String[]{"", ""};
        }
        return new String[]{info.getTypeName(), info.getSubtypeName()};
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        // Synchronized so two first calls cannot each write a different id; apply updates the
        // in-memory preferences at once, so later reads see the id before the disk write ends.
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
