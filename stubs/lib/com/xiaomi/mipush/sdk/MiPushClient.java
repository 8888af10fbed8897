package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk, not served by Maven Central).
 * There is no Xiaomi push service here, so registration fails: the app's own PushMessageReceiver
 * gets a "register" result with ERROR_SERVICE_UNAVAILABLE and no regId, as the SDK reports a
 * failed registration.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setResultCode(ERROR_SERVICE_UNAVAILABLE);
        result.setReason("Xiaomi push service unavailable for app " + appId);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }
}
