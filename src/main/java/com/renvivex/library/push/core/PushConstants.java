/*
 * Keys and action names shared by the vendor receivers, the action receiver and the service; the
 * package-private ones are visible only inside this package.
 */
package com.renvivex.library.push.core;

class PushConstants {

    /**
     * Key under which vendor notification extras carry the message id. Both vendor receivers read
     * it as a long and leave it out of the extras JSON they broadcast.
     */
    static final String MSG_ID_KEY = "_s_msgId";

    public static final String MI_PREFIX = "MI-";
    public static final String XIAOMI_APP_ID_KEY = "XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY_KEY = "XIAOMI_APP_KEY";

    /**
     * When this is true on the start intent, PushService.onStartCommand does not initialise the
     * native client.
     */
    static final String INIT_ENV_EXTRA = "extra_init_env";

    /**
     * Every inner action below is registered by PushActionReceiver.register and mapped to one
     * ActionListener method.
     */
    static final String ACTION_DISCONNECT = "com.renvivex.library.push.inner.intent.DISCONNECT";

    static final String ACTION_STOP_PUSH = "com.renvivex.library.push.inner.intent.STOP_PUSH";
    static final String ACTION_RESUME_PUSH = "com.renvivex.library.push.inner.intent.RESUME_PUSH";

    static final String ACTION_SET_HEARTBEAT = "com.renvivex.library.push.inner.intent.SET_HEARTBEAT";
    static final String HEARTBEAT_EXTRA = "extra_heartbeat";
    /**
     * Used by PushActionReceiver when a heartbeat broadcast carries no heartbeat extra.
     */
    static final int DEFAULT_HEARTBEAT_SECONDS = 30;

    static final String ACTION_SET_ALIAS = "com.renvivex.library.push.inner.intent.SET_ALIAS";
    static final String ACTION_GET_ALIAS = "com.renvivex.library.push.inner.intent.GET_ALIAS";
    static final String ACTION_DELETE_ALIAS = "com.renvivex.library.push.inner.intent.DELETE_ALIAS";

    static final String ACTION_ADD_TAGS = "com.renvivex.library.push.inner.intent.ADD_TAGS";
    static final String ACTION_SET_TAGS = "com.renvivex.library.push.inner.intent.SET_TAGS";
    static final String ACTION_GET_TAGS = "com.renvivex.library.push.inner.intent.GET_TAGS";
    static final String ACTION_CLEAN_TAGS = "com.renvivex.library.push.inner.intent.CLEAN_TAGS";
    static final String ACTION_DELETE_TAGS = "com.renvivex.library.push.inner.intent.DELETE_TAGS";

    static final String ACTION_SET_NOTIFICATION_ENABLED = "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED";

    static final String ACTION_SET_NOTIFICATION_BUILDER = "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER";
    /**
     * Handled exactly like ACTION_SET_NOTIFICATION_BUILDER, with the same id and JSON extras.
     */
    static final String ACTION_SET_DEFAULT_NOTIFICATION_BUILDER = "com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER";

    static final String NOTIFICATION_ENABLED_EXTRA = "extra_notification_enabled";
    static final String NOTIFICATION_BUILDER_EXTRA = "extra_notification_builder";
    static final String NOTIFICATION_BUILDER_ID_EXTRA = "extra_notification_builder_id";
}
