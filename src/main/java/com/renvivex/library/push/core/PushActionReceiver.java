/*
 * Turns the library's internal broadcast actions into calls on one ActionListener. register stores
 * the listener and subscribes to every action constant in PushConstants. onReceive reads each
 * action's extras, applies defaults and calls the matching listener method, and unregister stops
 * delivery and drops the listener. Broadcasts are limited to the app itself: RECEIVER_NOT_EXPORTED
 * does this on Android 13 and later, and a package-scoped permission does it below that.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.renvivex.library.push.util.Logger;

class PushActionReceiver extends BroadcastReceiver {

    /**
     * Each method matches one action; the get methods return void, so the receiver itself delivers
     * no result.
     */
    public interface ActionListener {

        void disconnect();

        void stopPush();

        void resumePush();

        void setHeartbeat(int heartbeat);

        void setAlias(String alias);

        void getAlias();

        void deleteAlias();

        void addTags(String[] tags);

        void setTags(String[] tags);

        void getTags();

        void deleteTags(String[] tags);

        void cleanTags();

        void setNotificationEnabled(boolean enabled);

        void setNotificationBuilder(int builderId, String builderJson);
    }

    /**
     * Set by register and cleared by unregister; while it is null, every broadcast is ignored.
     */
    private ActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action, or arriving before register, are dropped. The log line prints
        // the extras Bundle, or an empty string when there are none.
        if (!TextUtils.isEmpty(action) && listener != null) {
            Logger.log("RenvivexPush", "Receive inbound broadcast, action: " + action + ", bundle: " + (intent.getExtras() == null ? "" : intent.getExtras().toString()));
            switch (action) {
                case PushConstants.ACTION_DISCONNECT:
                    listener.disconnect();
                    break;
                case PushConstants.ACTION_STOP_PUSH:
                    listener.stopPush();
                    break;
                case PushConstants.ACTION_RESUME_PUSH:
                    listener.resumePush();
                    break;
                case PushConstants.ACTION_SET_HEARTBEAT:
                    // A missing heartbeat extra falls back to DEFAULT_HEARTBEAT_SECONDS, which is
                    // 30.
                    listener.setHeartbeat(intent.getIntExtra(PushConstants.HEARTBEAT_EXTRA, PushConstants.DEFAULT_HEARTBEAT_SECONDS));
                    break;
                case PushConstants.ACTION_SET_ALIAS:
                    // The alias and tags extras use literal keys, and a missing extra reaches the
                    // listener as null.
                    listener.setAlias(intent.getStringExtra("extra_alias"));
                    break;
                case PushConstants.ACTION_GET_ALIAS:
                    listener.getAlias();
                    break;
                case PushConstants.ACTION_DELETE_ALIAS:
                    listener.deleteAlias();
                    break;
                case PushConstants.ACTION_ADD_TAGS:
                    listener.addTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                case PushConstants.ACTION_SET_TAGS:
                    listener.setTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                case PushConstants.ACTION_GET_TAGS:
                    listener.getTags();
                    break;
                case PushConstants.ACTION_DELETE_TAGS:
                    listener.deleteTags(intent.getStringArrayExtra("extra_tags"));
                    break;
                case PushConstants.ACTION_CLEAN_TAGS:
                    listener.cleanTags();
                    break;
                // Both builder actions share this path. A missing id gives -1 and the broadcast is
                // skipped, so only ids 0 and up reach the listener; a missing JSON string becomes
                // empty.
                case PushConstants.ACTION_SET_NOTIFICATION_BUILDER:
                case PushConstants.ACTION_SET_DEFAULT_NOTIFICATION_BUILDER:
                    int builderId = intent.getIntExtra(PushConstants.NOTIFICATION_BUILDER_ID_EXTRA, -1);
                    String builderJson = intent.getStringExtra(PushConstants.NOTIFICATION_BUILDER_EXTRA);
                    if (builderId >= 0) {
                        listener.setNotificationBuilder(builderId, builderJson == null ? "" : builderJson);
                    }
                    break;
                case PushConstants.ACTION_SET_NOTIFICATION_ENABLED:
                    // Notifications count as enabled when the extra is absent.
                    listener.setNotificationEnabled(intent.getBooleanExtra(PushConstants.NOTIFICATION_ENABLED_EXTRA, true));
                    break;
            }
        }
    }

    /**
     * Unregisters before clearing the listener. Calling this on a receiver that is not registered
     * makes Context.unregisterReceiver throw IllegalArgumentException.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
        listener = null;
    }

    /**
     * The listener is stored before registering, so a broadcast delivered right after registration
     * already finds it.
     */
    public void register(Context context, ActionListener l) {
        listener = l;
        IntentFilter filter = new IntentFilter();
        filter.addAction(PushConstants.ACTION_DISCONNECT);
        filter.addAction(PushConstants.ACTION_STOP_PUSH);
        filter.addAction(PushConstants.ACTION_RESUME_PUSH);
        filter.addAction(PushConstants.ACTION_SET_HEARTBEAT);
        filter.addAction(PushConstants.ACTION_SET_ALIAS);
        filter.addAction(PushConstants.ACTION_GET_ALIAS);
        filter.addAction(PushConstants.ACTION_DELETE_ALIAS);
        filter.addAction(PushConstants.ACTION_ADD_TAGS);
        filter.addAction(PushConstants.ACTION_SET_TAGS);
        filter.addAction(PushConstants.ACTION_GET_TAGS);
        filter.addAction(PushConstants.ACTION_DELETE_TAGS);
        filter.addAction(PushConstants.ACTION_CLEAN_TAGS);
        filter.addAction(PushConstants.ACTION_SET_NOTIFICATION_ENABLED);
        filter.addAction(PushConstants.ACTION_SET_NOTIFICATION_BUILDER);
        filter.addAction(PushConstants.ACTION_SET_DEFAULT_NOTIFICATION_BUILDER);
        // From Android 13, the RECEIVER_NOT_EXPORTED flag keeps broadcasts sent by other apps from
        // reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 a receiver registered here is open to every app; the app's own
            // signature permission keeps it to the app (the manifest declares and uses it).
            context.registerReceiver(this, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
