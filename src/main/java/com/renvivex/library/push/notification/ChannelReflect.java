/*
 * Thin reflective wrappers, via jOOR, over NotificationManager and NotificationChannel methods, so
 * callers hold channels as plain Object.
 */
package com.renvivex.library.push.notification;

import android.app.NotificationManager;

import org.joor.Reflect;

class ChannelReflect {

    /**
     * Yields null when the manager has no channel with this id, which ChannelHelper uses to decide
     * whether to create one.
     */
    static Object getNotificationChannel(NotificationManager manager, String channelId) {
        return Reflect.on(manager)
                .call("getNotificationChannel", new Object[]{channelId})
                .get();
    }

    /**
     * Returns null when the channel class cannot be loaded, after printing the stack trace.
     */
    static Object newNotificationChannel(String channelId, String channelName, int importance) {
        try {
            return Reflect.on(Class.forName("android.app.NotificationChannel"))
                    .create(new Object[]{channelId, channelName, importance})
                    .get();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String describe(Object channel) {
        return Reflect.on(channel).call("toString").get();
    }

    static void enableLights(Object channel, boolean enable) {
        Reflect.on(channel).call("enableLights", new Object[]{enable}).get();
    }

    static void enableVibration(Object channel, boolean enable) {
        Reflect.on(channel).call("enableVibration", new Object[]{enable}).get();
    }
}
