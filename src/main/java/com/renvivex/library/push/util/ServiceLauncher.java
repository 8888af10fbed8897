/*
 * Starts Android services, deferring each start on API level 26 and up while the screen is off. A
 * deferred intent is queued, and a screen-on receiver is registered on the application context.
 * When the screen turns on, the receiver unregisters itself and replays the queue through
 * startService. The queue and the receiver field are static, so all callers share one pending list
 * and one receiver slot.
 */
package com.renvivex.library.push.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceLauncher {
    private static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    /**
     * Intents waiting for the screen to turn on, drained first in, first out.
     */
    private static final ConcurrentLinkedQueue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    /**
     * Set when the receiver is registered and cleared by the receiver itself; the null check stops
     * repeated deferrals from registering a second receiver.
     */
    private static ScreenOnReceiver screenOnReceiver;

    private ServiceLauncher() {
    }

    public static void startService(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // If no PowerManager is available, isScreenOn reports the screen as off, so the start is
        // deferred.
        if (Build.VERSION.SDK_INT >= 26 && !isScreenOn(context)) {
            // Queue the intent and start it once the screen turns on
            pendingIntents.add(intent);
            Logger.info("Start service until screen is on: " + intent.toString());
            registerScreenOnReceiver(context);
        } else {
            try {
                // An IllegalStateException from startService is logged and swallowed, so that
                // intent is dropped rather than retried.
                context.startService(intent);
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
        }
    }

    private static void startPendingServices(Context context) {
        Intent intent;
        while ((intent = pendingIntents.poll()) != null) {
            Logger.info("Screen is on and start service: " + intent.toString());
            // Each intent goes back through startService, so the version and screen checks are
            // applied to it again.
            startService(context, intent);
        }
    }

    private static void registerScreenOnReceiver(Context context) {
        if (screenOnReceiver == null) {
            screenOnReceiver = new ScreenOnReceiver();
            // Registered on the application context so that onReceive unregisters it from the same
            // context.
            context.getApplicationContext().registerReceiver(screenOnReceiver, screenOnFilter);
        }
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }

        // Uses isInteractive from API 20 on; older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    private static class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering and clearing the field lets the next deferred start register a
            // receiver again.
            context.getApplicationContext().unregisterReceiver(this);
            screenOnReceiver = null;
            startPendingServices(context);
        }
    }
}
