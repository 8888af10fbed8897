/*
 * Makes sure a notification channel exists on Android 8.0 and later and binds the builder to it.
 * The channel APIs are called by reflection, through ChannelReflect and jOOR.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renvivex.library.push.util.Logger;
import org.joor.Reflect;

class ChannelHelper {
    static void ensureChannel(
            Context context,
            Notification.Builder builder,
            String channelId, String channelName, int importance) {
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android 8.0, or without a notification manager, the builder gets no channel id and
        // no channel is created.
        if (systemService == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Object channel;
        Object nc = ChannelReflect.getNotificationChannel(systemService, channelId);
        // A channel is created only when none exists under this id, so name, importance, lights
        // and vibration apply only the first time; later calls reuse the existing channel.
        if (nc == null) {
            channel = ChannelReflect.newNotificationChannel(channelId, channelName, importance);
            ChannelReflect.enableLights(channel, true);
            ChannelReflect.enableVibration(channel, true);
            createNotificationChannel(systemService, channel);

            Logger.info("RenvivexPush", "create NotificationChannel: " + ChannelReflect.describe(channel));
        }
        setChannelId(builder, channelId);
    }

    private static void setChannelId(Notification.Builder builder, String channelId) {
        Reflect.on(builder)
                .call("setChannelId", new Object[]{channelId})
                .get();
    }

    private static void createNotificationChannel(NotificationManager systemService, Object channel) {
        Reflect.on(systemService)
                .call("createNotificationChannel", new Object[]{channel})
                .get();
    }
}
