/*
 * Process-wide static configuration read by the rest of the agent. It holds crash and ANR
 * switches, session and report timing, identity values, and three property maps merged into each
 * report's parameters. Identity getters fill themselves on first call through AppContext, so they
 * need the context that FridayAgent.init sets; a setter called earlier takes precedence over the
 * lazy value. reset returns every non-final field to its default, and FridayAgent.release calls
 * it.
 */
package com.renvivex.core;

import com.renvivex.app.AppContext;
import com.renvivex.core.util.AppInfo;
import com.renvivex.core.util.DeviceIdentifier;
import com.renvivex.core.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FridaySettings {
    public static final String SDK_VERSION = "0.1.11";
    public static final String PLATFORM = "Android";
    private static String installId;
    private static String deviceId;
    private static String secondaryDeviceId;
    private static String channel;
    private static String appKey = null;
    private static String appVersion = null;
    private static String userId = null;
    private static HashMap<String, String> customParams = new HashMap<>();
    private static Map<String, String> userProperties = new HashMap<>();
    private static Map<String, String> globalProperties = new HashMap<>();
    private static boolean crashEnabled;
    private static boolean anrEnabled;
    private static long reportIntervalMillis = 0;
    /**
     * The default continue window is 30 s; reset restores it.
     */
    private static long continueSessionMillis = 30000;
    private static String reportUrl;


    private FridaySettings() {
        throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
    }

    public static void reset() {
        userId = null;
        installId = null;
        deviceId = null;
        secondaryDeviceId = null;
        appKey = null;
        customParams.clear();
        crashEnabled = false;
        anrEnabled = false;
        continueSessionMillis = 30000;
        appVersion = null;
        channel = null;
        userProperties.clear();
        globalProperties.clear();
        reportIntervalMillis = 0;
        reportUrl = null;
    }

    public static void setCrashEnabled(boolean crashEnabled) {
        FridaySettings.crashEnabled = crashEnabled;
    }

    public static boolean isCrashEnabled() {
        return crashEnabled;
    }

    public static boolean isAnrEnabled() {
        return anrEnabled;
    }

    public static void setAnrEnabled(boolean anrEnabled) {
        FridaySettings.anrEnabled = anrEnabled;
    }

    public static void setContinueSessionMillis(long continueSessionMillis) {
        // Zero or negative values are rejected and the previous window stays.
        if (continueSessionMillis <= 0) {
            Logger.warn("ContinueSessionMillis <= 0");
            return;
        }
        FridaySettings.continueSessionMillis = continueSessionMillis;
    }

    public static long getContinueSessionMillis() {
        return continueSessionMillis;
    }

    public static void putCustomParam(String key, String value) {
        customParams.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it appear in later getEventParams copies.
     */
    public static Map<String, String> getCustomParams() {
        return customParams;
    }

    public static void setAppKey(String appKey) {
        FridaySettings.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppVersion(String appVersion) {
        FridaySettings.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setUserId(String userId) {
        FridaySettings.userId = userId;
    }

    public static String getUserId() {
        // Cached once found; if DeviceIdentifier returns null, the lookup repeats on the next
        // call.
        if (userId == null) {
            userId = DeviceIdentifier.getUserId(AppContext.get());
        }
        return userId;
    }

    public static void setInstallId(String installId) {
        FridaySettings.installId = installId;
    }

    public static String getInstallId() {
        if (installId == null) {
            installId = DeviceIdentifier.getInstallId(AppContext.get());
        }
        return installId;
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = AppInfo.getDeviceId(AppContext.get());
        }
        return deviceId;
    }

    public static String getSecondaryDeviceId() {
        if (secondaryDeviceId == null) {
            secondaryDeviceId = AppInfo.getDeviceId(AppContext.get());
        }
        return secondaryDeviceId;
    }

    public static void setDeviceId(String deviceId) {
        FridaySettings.deviceId = deviceId;
    }

    public static void setSecondaryDeviceId(String secondaryDeviceId) {
        FridaySettings.secondaryDeviceId = secondaryDeviceId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        FridaySettings.channel = channel;
    }

    public static void putUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public static void putGlobalProperty(String name, String value) {
        globalProperties.put(name, value);
    }

    public static Map<String, String> getUserProperties() {
        return userProperties;
    }

    public static Map<String, String> getGlobalProperties() {
        return globalProperties;
    }


    public static void setReportIntervalMillis(long reportIntervalMillis) {
        // Only values above 30000 ms are stored. 30000 or less is silently ignored and the
        // previous value stays, so 0 (off) comes back only through reset.
        if (reportIntervalMillis > 30000L) {
            FridaySettings.reportIntervalMillis = reportIntervalMillis;
        }
    }

    public static long getReportIntervalMillis() {
        return reportIntervalMillis;
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    public static boolean isLogEnabled() {
        return Logger.isEnabled();
    }

    /**
     * The report endpoint; null (the default) means EventUploader's own.
     */
    public static void setReportUrl(String reportUrl) {
        FridaySettings.reportUrl = reportUrl;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    /**
     * Common parameters of every report: custom params, then global and user properties.
     */
    public static Map<String, String> getEventParams() {
        // Later putAll calls overwrite earlier keys: with custom k=a, global k=b and user k=c, the
        // result holds k=c. A new map is built on each call, so callers may change it.
        Map<String, String> params = new HashMap<>(customParams);
        params.putAll(globalProperties);
        params.putAll(userProperties);
        return params;
    }

    public static Map<String, String> getCrashParams() {
        return getEventParams();
    }

    /**
     * The app key when one is set (FridayEventHelper sets it), else the device id.
     */
    public static String getEventAppId() {
        return appKey != null ? appKey : getDeviceId();
    }

    public static String getCrashAppId() {
        return getEventAppId();
    }

    public static Map<String, String> getExtraHeaders() {
        // Always an empty, immutable map.
        return Collections.emptyMap();
    }

    public static String getMc() {
        return "";
    }

    public static String getFlavor() {
        // Flavor reports the channel value, which is null until setChannel is called.
        return channel;
    }
}
