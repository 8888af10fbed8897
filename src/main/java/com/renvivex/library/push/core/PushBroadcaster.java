/*
 * Gives apps one static facade for the push SDK. Commands such as tag, alias, heartbeat and
 * notification changes become broadcasts restricted to the app's own package, for the SDK's
 * receivers to handle. Events such as connection changes, messages, notifications and native logs
 * go out as broadcasts to PushSettings.packageName for the app's receivers. Queries like isRunning
 * or getAppId read PushData directly and send nothing. init must run before any other send,
 * because every broadcast uses PushSettings.appContext.
 */
package com.renvivex.library.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.data.PushData;
import com.renvivex.library.push.model.InboundMessage;
import com.renvivex.library.push.model.NotificationMessage;
import com.renvivex.library.push.notification.NotificationBuilder;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.util.ServiceLauncher;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * A utility class to broadcast.
 */
public class PushBroadcaster {

    private static final String TAG = "RenvivexPush";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PushBroadcaster() {
    }

    /**
     * Init RenvivexPush.
     *
     * @param context application context
     * @param config  push config
     */
    public static void init(Context context, Map<String, String> config) {
        // PushSettings.appContext is read two lines below, so init has to run first. The
        // config is stored before the service is started.
        PushSettings.init(context);
        PushSettings.putConfig(config);
        Intent intent = new Intent(PushSettings.appContext, PushService.class);
        intent.putExtra("extra_init_env", true);
        // The service is started with the caller's context, while the intent itself was built from
        // appContext.
        ServiceLauncher.startService(context, intent);
    }

    /**
     * Start RenvivexPush.
     */
    public static void start() {
        // TextUtils.isEmpty treats a null app id and an empty one alike, so both log an error and
        // return without starting vendor initialization.
        if (TextUtils.isEmpty(PushData.getAppId())) {
            Logger.error("Renvivex Push app id is empty!");
            return;
        }
        // VendorPushInitializer.init returns at once and finishes in the background, and it
        // ignores calls made while a previous run is still in progress.
        VendorPushInitializer.init();
    }

    /**
     * Disconnect.
     */
    public static void disconnect() {
        // The broadcast carries only the action, with no extras.
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.DISCONNECT");
    }

    /**
     * Set debug enable.
     *
     * @param enabled debug enabled
     */
    public static void setDebugEnabled(boolean enabled) {
        // Writes the static flag directly instead of broadcasting, so it affects only this
        // process.
        PushSettings.debugEnabled = enabled;
    }

    /**
     * Add tags.
     *
     * @param tags tag set
     */
    public static void addTags(Set<String> tags) {
        Bundle data = new Bundle(1);
        // A Bundle cannot hold a Set, so the tags are copied into an array in the set's iteration
        // order; an empty set gives an empty array.
        data.putStringArray("extra_tags", tags.toArray(new String[0]));
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.ADD_TAGS", data);
    }

    /**
     * Set tags.
     *
     * @param tags tag set
     */
    public static void setTags(Set<String> tags) {
        Bundle data = new Bundle(1);
        data.putStringArray("extra_tags", tags.toArray(new String[0]));
        // Add, set and delete all use the same extra_tags key, and only the action tells the
        // receiver which operation to perform.
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_TAGS", data);
    }

    /**
     * Delete tags.
     *
     * @param tags tag set
     */
    public static void deleteTags(Set<String> tags) {
        Bundle data = new Bundle(1);
        data.putStringArray("extra_tags", tags.toArray(new String[0]));
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.DELETE_TAGS", data);
    }

    /**
     * Clean tags.
     */
    public static void cleanTags() {
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.CLEAN_TAGS");
    }

    /**
     * Get tags.
     */
    public static void getTags() {
        // Nothing is returned here; the tag list has to arrive later through a separate path.
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.GET_TAGS");
    }

    /**
     * Set alias.
     *
     * @param alias device alias.
     */
    public static void setAlias(String alias) {
        Bundle data = new Bundle(1);
        // The alias is stored as passed, null included, and is not checked here.
        data.putString("extra_alias", alias);
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_ALIAS", data);
    }

    /**
     * Delete alias.
     */
    public static void deleteAlias() {
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.DELETE_ALIAS");
    }

    /**
     * Get alias.
     */
    public static void getAlias() {
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.GET_ALIAS");
    }

    /**
     * Set heartbeat.
     *
     * @param heartbeat Heartbeat in second
     */
    public static void setHeartbeat(int heartbeat) {
        Bundle data = new Bundle(1);
        data.putInt("extra_heartbeat", heartbeat);
        // The value is in seconds and is passed on without any range check.
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_HEARTBEAT", data);
    }

    /**
     * Stop push.
     */
    public static void stopPush() {
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.STOP_PUSH");
    }

    /**
     * Resume push.
     */
    public static void resumePush() {
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.RESUME_PUSH");
    }

    /**
     * Set notification enabled.
     */
    public static void setNotificationEnabled(boolean enabled) {
        Bundle data = new Bundle(1);
        data.putBoolean("extra_notification_enabled", enabled);
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED", data);
    }

    /**
     * Set notification builder with id.
     *
     * @param builderId      builder id
     * @param builderFactory notification builder
     */
    public static void setNotificationBuilder(int builderId, NotificationBuilder builderFactory) {
        Bundle data = new Bundle(2);
        data.putInt("extra_notification_builder_id", builderId);
        // The builder itself cannot cross a broadcast, so only its toString() form is carried in
        // the bundle.
        data.putString("extra_notification_builder", builderFactory.toString());
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER", data);
    }

    /**
     * Set default notification builder.
     *
     * @param builderFactory notification builder
     */
    public static void setDefaultNotificationBuilder(NotificationBuilder builderFactory) {
        Bundle data = new Bundle(2);
        // The default builder uses the fixed id 0 with the same extra keys, and differs from
        // setNotificationBuilder only by its action.
        data.putInt("extra_notification_builder_id", 0);
        data.putString("extra_notification_builder", builderFactory.toString());
        sendInnerBundleMessage("com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER", data);
    }


    /**
     * Check push running.
     * @return true if is running
     */
    public static boolean isRunning() {
        // Answers from the state stored in PushData, without asking the native client or sending a
        // broadcast.
        return PushData.isConnected();
    }

    /**
     * Check push stopped.
     * @return true if is stopped
     */
    public static boolean isPushStopped() {
        return PushData.isPushStopped();
    }

    /**
     * Get heartbeat.
     * @return heartbeat
     */
    public static int getHeartbeat() {
        return PushData.getHeartbeat();
    }

    /**
     * Get app id
     * @return app id
     */
    public static String getAppId() {
        return PushData.getAppId();
    }

    /* Android SDK outbound broadcasts */

    static void sendConnectionChanged(boolean connected) {
        Bundle data = new Bundle(1);
        data.putBoolean("extra_is_connected", connected);
        sendOutboundBundleMessage("com.renvivex.library.push.intent.CONNECTION_CHANGED", data);
    }

    static void sendOperationResult(String alias) {
        Bundle data = new Bundle(2);
        data.putString("extra_alias", alias);
        // Alias and tag results share the OPERATION_RESULT action; receivers tell them apart by
        // extra_operation_type, which is 1 for alias and 0 for tags.
        data.putInt("extra_operation_type", 1);
        sendOutboundBundleMessage("com.renvivex.library.push.intent.OPERATION_RESULT", data);
    }

    static void sendOperationResult(ArrayList<String> tags) {
        Bundle data = new Bundle(2);
        data.putStringArray("extra_tags", tags.toArray(new String[0]));
        data.putInt("extra_operation_type", 0);
        sendOutboundBundleMessage("com.renvivex.library.push.intent.OPERATION_RESULT", data);
    }

    static void sendMessageReceived(InboundMessage inboundMessage) {
        Bundle data = new Bundle(2);
        data.putString("extra_message", inboundMessage.getMessage());
        // The server message id travels with the text so a receiver can refer to the message
        // later.
        data.putLong("extra_message_id", inboundMessage.getServerMessageId());
        sendOutboundBundleMessage("com.renvivex.library.push.intent.MESSAGE_RECEIVED", data);
    }

    static void sendNotificationOpened(long messageId, String extra) {
        // intValue keeps only the low 32 bits, so a message id of 4294967301 (2^32 + 5) gives
        // notification id 5; ids that differ by a multiple of 2^32 map to the same notification
        // id.
        int notificationId = Long.valueOf(messageId).intValue();
        Bundle data = new Bundle(3);
        data.putString("extra_extra", extra);
        data.putLong("extra_message_id", messageId);
        data.putInt("extra_notification_id", notificationId);
        sendOutboundBundleMessage("com.renvivex.library.push.intent.NOTIFICATION_OPENED", data);
    }

    static void sendNotificationReceived(NotificationMessage notificationMessage) {
        // The capacity of 5 matches the five extras put below.
        Bundle data = new Bundle(5);
        data.putString("extra_title", notificationMessage.getTitle());
        data.putString("extra_extra", notificationMessage.getExtras());
        data.putString("extra_message", notificationMessage.getAlert());
        data.putLong("extra_message_id", notificationMessage.getServerMessageId());
        data.putInt("extra_notification_id", notificationMessage.getNotificationId());
        sendOutboundBundleMessage("com.renvivex.library.push.intent.NOTIFICATION_RECEIVED", data);
    }

    static void sendJniLog(int level, String log) {
        Bundle data = new Bundle(1);
        data.putInt("extra_jni_log_level", level);
        data.putString("extra_jni_log_content", log);
        // The level and the content arrive together from the native log callback and are forwarded
        // unchanged.
        sendOutboundBundleMessage("com.renvivex.library.push.intent.JNI_LOG_RECEIVED", data);
    }

    /* Send inbound message to Renvivex Push SDK */

    private static void sendInnerBundleMessage(String action) {
        // An intent without extras is sent.
        sendInnerBundleMessage(action, null);
    }

    private static void sendInnerBundleMessage(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // setPackage limits delivery to receivers inside this app, so these command broadcasts
        // reach no other package.
        intent.setPackage(PushSettings.appContext.getPackageName());
        PushSettings.appContext.sendBroadcast(intent);
        Logger.log(TAG, "send inbound broadcast, action: " + action + (bundle != null ? ", bundle: " + bundle.toString() : ""));
    }

    /* Send outbound message to user */

    private static void sendOutboundBundleMessage(String action, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(action);
        // Outbound broadcasts are addressed to PushSettings.packageName, not to
        // appContext.getPackageName().
        intent.setPackage(PushSettings.packageName);
        PushSettings.appContext.sendBroadcast(intent);
        Logger.log(TAG, "send outbound broadcast, action: " + action + (bundle != null ? ", bundle: " + bundle.toString() : ""));
    }
}
