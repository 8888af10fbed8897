/*
 * Stores update settings in one private preferences file: download folder, cache limit, upgrade
 * mode, auto-install and auto-popup flags, ignored version, and the last app version per package.
 * Setters use apply, so values are written asynchronously but read back at once. clearOlderApk
 * compares the stored version with the current one to empty the download folder after an app
 * upgrade.
 */
package com.evrebex.myou.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Update settings kept in preferences: download folder, cache limit, upgrade mode, ignored version.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "mengyou_update";
    private static final String KEY_DOWNLOAD_PATH = "download_path";
    private static final String KEY_CACHE_SIZE = "cache_size";
    private static final String KEY_UPGRADE_TYPE = "upgrade_type";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_AUTO_POPUP = "auto_popup";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    private static final String KEY_APK_VERSION = "apk_version_";
    /**
     * 100 MiB, that is 104857600 bytes.
     */
    private static final long DEFAULT_CACHE_SIZE = 100L * 1024 * 1024;

    /** Download folder used when none was set; it lies where the FileProvider serves. */
    private static String sAndroidNDownloadPath;

    public enum UpgradeType {
        Normal, ForceUpgrade, SilenceDownload
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The download folder, always ending in "/": the one set, else the Android N one, else files/mengyou_update/.
     */
    public static String getDownloadPath(Context context) {
        // If nothing was set and there is no Android N path, files/mengyou_update is used. "/x/dl"
        // becomes "/x/dl/", while "/x/dl/" stays as it is.
        String path = prefs(context).getString(KEY_DOWNLOAD_PATH, sAndroidNDownloadPath);
        if (path == null) {
            path = new File(context.getFilesDir(), "mengyou_update").getPath();
        }
        return path.endsWith("/") ? path : path + "/";
    }

    public static void setDownloadPath(Context context, String path) {
        prefs(context).edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    public static void setAndroidNDownloadPath(String path) {
        sAndroidNDownloadPath = path;
    }

    public static long getCacheSize(Context context) {
        return prefs(context).getLong(KEY_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    }

    public static void setCacheSize(Context context, long size) {
        prefs(context).edit().putLong(KEY_CACHE_SIZE, size).apply();
    }

    public static void setUpgradeType(Context context, UpgradeType type) {
        // Stored by enum name, which getUpgradeType parses back.
        prefs(context).edit().putString(KEY_UPGRADE_TYPE, type.name()).apply();
    }

    public static UpgradeType getUpgradeType(Context context) {
        // valueOf throws IllegalArgumentException if the stored name is not one of the three
        // constants.
        return UpgradeType.valueOf(prefs(context).getString(KEY_UPGRADE_TYPE, UpgradeType.Normal.name()));
    }

    public static void setDownloadAutoInstall(Context context, boolean autoInstall) {
        prefs(context).edit().putBoolean(KEY_AUTO_INSTALL, autoInstall).apply();
    }

    public static void setUpdateAutoPopup(Context context, boolean autoPopup) {
        prefs(context).edit().putBoolean(KEY_AUTO_POPUP, autoPopup).apply();
    }

    public static void setIgnoreVersion(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_IGNORE_VERSION, versionCode).apply();
    }

    public static int getIgnoreVersion(Context context) {
        // -1 means no version is ignored.
        return prefs(context).getInt(KEY_IGNORE_VERSION, -1);
    }

    /**
     * Once the app runs a new versionCode, the APKs downloaded for the older one are of no use: empties the folder.
     */
    public static void clearOlderApk(Context context, String packageName, String versionCode) {
        String key = KEY_APK_VERSION + packageName;
        // On the first call for a package nothing is stored yet, so nothing is deleted and the
        // version is only recorded.
        String last = prefs(context).getString(key, null);
        // For example, a stored "12" and a current "13" empty the folder and store "13".
        // File.delete fails on a non-empty subfolder, so only files and empty folders are removed.
        if (last != null && !last.equals(versionCode)) {
            File[] files = new File(getDownloadPath(context)).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        prefs(context).edit().putString(key, versionCode).apply();
    }
}
