package com.evrebex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoUtil {

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * ANDROID_ID: the device id without the phone permission.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static HashMap<String, String> getDeviceProperties() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("device_model", Build.MODEL);
        properties.put("os", "Android");
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("device_board", Build.BOARD);
        properties.put("device_brand", Build.BRAND);
        properties.put("device_manutime", String.valueOf(Build.TIME));
        properties.put("device_manuid", Build.ID);
        properties.put("device_name", Build.DEVICE);
        return properties;
    }

    /**
     * Offset of the device's time zone from UTC, in whole hours.
     */
    public static int getTimezoneOffset(Context context) {
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    public static String getCpuInfo() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * {country, language} of the current locale.
     */
    public static String[] getCountryAndLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * {access type, e.g. "WIFI" or "MOBILE", subtype, e.g. "LTE"}; empty strings without a network.
     */
    public static String[] getNetworkAccessInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new String[]{"", ""};
        }
        return new String[]{info.getTypeName(), info.getSubtypeName()};
    }
}
