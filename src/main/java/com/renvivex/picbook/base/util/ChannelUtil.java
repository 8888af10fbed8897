/*
 * Resolves the app's distribution channel in this order: an in-memory value, then a
 * SharedPreferences entry accepted only if saved under the current versionCode, then the channel
 * read from the installed package by Walle, and finally the caller's default. A channel read from
 * the package is saved together with the current version code, so later starts skip the package
 * read until an update changes the versionCode.
 */
package com.renvivex.picbook.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class ChannelUtil {

    private static final String TAG = "ChannelUtil";

    public static final String DEFAULT_CHANNEL = "renvivex";

    private static final String KEY_CHANNEL = "channel";

    private static final String KEY_CHANNEL_VERSION = "channel_version";

    /**
     * Once non-empty, it answers every later call for the life of the process. It may briefly hold
     * "" or null between the lookup steps below.
     */
    private static String cachedChannel;

    private ChannelUtil() {
    }

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, DEFAULT_CHANNEL);
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        cachedChannel = loadCachedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        cachedChannel = readChannelFromPackage(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }
        // The default is not cached, so the next call tries the preferences and the package again.
        return defaultChannel;
    }

    private static String readChannelFromPackage(Context context) {
        // A null ChannelInfo counts as no channel and lets the caller fall back.
        com.meituan.android.walle.ChannelInfo channelInfo = com.meituan.android.walle.WalleChannelReader.getChannelInfo(context);
        if (channelInfo != null) {
            return channelInfo.getChannel();
        }
        return null;
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_CHANNEL, channel);
        editor.putInt(KEY_CHANNEL_VERSION, getAppVersionCode(context));
        // commit writes synchronously, so the stored channel and version are on disk before
        // getChannelOrDefault returns.
        editor.commit();
    }

    // The stored channel is only used when it was saved by the current app version.
    private static String loadCachedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentVersion = getAppVersionCode(context);
        // -1 marks either a package lookup failure or a missing stored version. Each early return
        // gives "", which sends the caller on to read the package.
        if (currentVersion == -1) {
            return "";
        }
        int cachedVersion = preferences.getInt(KEY_CHANNEL_VERSION, -1);
        if (cachedVersion == -1) {
            return "";
        }
        if (currentVersion != cachedVersion) {
            return "";
        }
        return preferences.getString(KEY_CHANNEL, "");
    }

    private static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning -1 here makes loadCachedChannel ignore any stored channel.
            return -1;
        }
    }

}
