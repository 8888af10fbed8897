/*
 * Gathers the device, locale, network and time-zone facts the SDK reports, mostly by delegating to
 * DeviceIdentifier and AppInfo, while reading the Wi-Fi MAC, the build fields and the zone offset
 * itself. Every method is static and keeps no state, so calls can come in any order.
 */
package com.evrebex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.renvivex.core.util.AppInfo;
import com.renvivex.core.util.DeviceIdentifier;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Device facts of the MengYou SDK, on the app's AppInfo and DeviceIdentifier bodies.
 */
public class DeviceInfoUtil {

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // The Wi-Fi service is fetched from the application context, and a missing manager or
        // connection info yields null instead of a MAC string.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getDeviceId(Context context) {
        return AppInfo.getDeviceId(context);
    }

    public static HashMap<String, String> getDeviceProperties() {
        // Copies the four base entries into a new map, then adds the board, the build time in
        // milliseconds as text, the build id and the device name.
        HashMap<String, String> properties = new HashMap<>(DeviceIdentifier.getDeviceInfo());
        properties.put("device_board", Build.BOARD);
        properties.put("device_manutime", String.valueOf(Build.TIME));
        properties.put("device_manuid", Build.ID);
        properties.put("device_name", Build.DEVICE);
        return properties;
    }

    /**
     * Offset of the device's time zone from UTC, in whole hours.
     */
    public static int getTimezoneOffset(Context context) {
        // The raw offset ignores daylight saving, and integer division truncates toward zero, so
        // +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    public static String getCpuInfo() {
        return DeviceIdentifier.getCpu();
    }

    public static String getResolution(Context context) {
        return DeviceIdentifier.getResolution(context);
    }

    /**
     * {country, language} of the current locale.
     */
    public static String[] getCountryAndLanguage(Context context) {
        return DeviceIdentifier.getCountryLanguage(context);
    }

    public static String getCarrier(Context context) {
        return DeviceIdentifier.getCarrier(context);
    }

    /**
     * {access type, e.g. "WIFI", subtype}; empty strings without a network.
     */
    public static String[] getNetworkAccessInfo(Context context) {
        return DeviceIdentifier.getAccess(context);
    }
}
