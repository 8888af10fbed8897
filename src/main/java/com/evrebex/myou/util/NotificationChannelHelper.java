/*
 * Registers the low-importance download channel once at app start and hands out notification
 * builders bound to that channel id, so progress notifications post under it on Android O and
 * later.
 */
package com.evrebex.myou.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notification channel of the download progress (Android O and later).
 */
public class NotificationChannelHelper {
    public static final String CHANNEL_ID = "mengyou_download";
    private static final String CHANNEL_NAME = "Update download";

    public static void initNotificationChannel(Application application) {
        // NotificationChannel exists only from API 26; older systems take no channel and post
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static NotificationCompat.Builder getCareChanelNotificationCompatBuilder(Context context) {
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
