/*
 * Obtains a vendor push token on Huawei or Xiaomi devices and then starts the main push client.
 * init runs a background task that registers with the detected vendor and polls the shared static
 * deviceToken, which onTokenReceived fills while initializing is true. onPostExecute saves the
 * token if it differs from the one in PushData and calls either PushInitializer.reinitialize or
 * initialize. A token that arrives outside a run is saved and triggers reinitialize directly.
 * Other vendors skip both registration and polling.
 */
package com.renvivex.library.push.core;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.data.PushData;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.util.MetaDataReader;
import com.renvivex.library.push.util.VendorDetector;
import com.renvivex.library.push.util.VendorType;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Vendor push initializer, including Huawei and Xiaomi Push.
 */
class VendorPushInitializer {

    /**
     * Private constructor, so only the static members are used.
     */
    private VendorPushInitializer() {
    }

    /**
     * Shared between the background task and onTokenReceived; it is cleared at the start and end
     * of each run so a token from an earlier run is never reused.
     */
    private static String deviceToken;
    /**
     * Guards against overlapping runs; it is set before the task starts and cleared only in
     * onPostExecute.
     */
    private static boolean initializing = false;

    /**
     * Init vendor push.
     */
    static void init() {
        // A call made while a run is in progress returns at once and does nothing.
        if (!initializing) {
            initializing = true;
            deviceToken = null;
            // initHuawei casts this context to Application, so on Huawei devices
            // PushSettings.appContext has to be an Application.
            final Context context = PushSettings.appContext;
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // Init vendor push service
                    VendorType type = VendorDetector.getVendor();
                    // An unsupported vendor becomes OTHER, which skips registration and polling,
                    // so the task returns whatever deviceToken holds, normally null.
                    if (!VendorDetector.isVendorSupported(type)) {
                        type = VendorType.OTHER;
                    }
                    if (type == VendorType.HUAWEI) {
                        initHuawei((Application) context);
                    } else if (type == VendorType.XIOAMI) {
                        initXiaomi(context);
                    }
                    // Poll every 500 ms for about 5 seconds to get device token
                    long waitTime = 0;
                    if (type != VendorType.OTHER) {
                        // The condition is checked after each sleep: at 5000 ms it is still true,
                        // so one more sleep runs, and a run without a token waits up to 5500 ms
                        // (11 sleeps) before giving up.
                        while (TextUtils.isEmpty(deviceToken) && waitTime <= 5000) {
                            try {
                                Thread.sleep(500);
                                waitTime += 500;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return deviceToken;
                }

                @Override
                protected void onPostExecute(String token) {
                    Logger.info("Finish vendor push init with deviceToken: " + token);
                    // A null token saves nothing and takes the plain initialize path. Only a token
                    // that differs from the stored one triggers reinitialize. deviceToken is the
                    // loop's token, or one that arrived after the loop ended.
                    boolean tokenChanged = saveTokenIfChanged(deviceToken);
                    if (tokenChanged) {
                        PushInitializer.reinitialize();
                    } else {
                        PushInitializer.initialize();
                    }
                    deviceToken = null;
                    initializing = false;
                }
            };
            // doInBackground runs off the main thread, and onPostExecute then runs on the main
            // thread.
            task.execute();
        }
    }

    private static void initXiaomi(Context context) {
        final Object appId = MetaDataReader.getMetaData(context, "XIAOMI_APP_ID");
        final Object appKey = MetaDataReader.getMetaData(context, "XIAOMI_APP_KEY");
        // With missing meta-data nothing is registered, but the type is not OTHER, so the task
        // still polls until the timeout.
        if (appId == null || appKey == null) {
            Logger.info("Invalid Xiaomi Push appId: " + appId + ", appKey: " + appKey);
            return;
        }
        // MI-XXX, Replace MI-
        String pureAppId = appId.toString().replace("MI-", "");
        // replace removes every "MI-" in the value, not only a leading one; for example "MI-123"
        // becomes "123".
        String pureAppKey = appKey.toString().replace("MI-", "");
        MiPushClient.registerPush(context, pureAppId, pureAppKey);
        Logger.info("Xiaomi Push register with appId: " + pureAppId + ", appKey: " + pureAppKey);
    }

    private static void initHuawei(final Application application) {
        HMSAgent.init(application, null);
        // Only the result code is handled here; the token itself is not read from this callback.
        HMSAgent.Push.getToken(resultCode -> logHuaweiResult(resultCode));
    }

    private static void logHuaweiResult(int resultCode) {
        Logger.info("Huawei Push get token result code: " + resultCode);
    }

    /**
     * Invoked when receive device token.
     *
     * @param token vendor device push
     */
    static void onTokenReceived(String token) {
        Logger.info("VendorPushInitUtils in initializing: " + initializing
                + ", receive vendor device token: " + token);
        if (initializing) {
            // While initializing, not reinitialize
            deviceToken = token;
        } else {
            // Outside a run, a changed token is saved and the client is reinitialized at once.
            boolean tokenChanged = saveTokenIfChanged(token);
            if (tokenChanged) {
                PushInitializer.reinitialize();
            }
        }
    }

    // Save and check whether the vendor token has changed
    private static boolean saveTokenIfChanged(String token) {
        // A null token never counts as a change and saves nothing.
        if (token == null) {
            return false;
        }
        // Save vendor token and check not equal
        String localToken = PushData.getVendorDeviceToken();
        // If no token is stored yet, any non-null token counts as changed and is saved.
        boolean tokenChanged = !token.equals(localToken);
        if (tokenChanged) {
            PushData.saveVendorDeviceToken(token);
            Logger.info("Save new vendor device token: " + token);
        }
        return tokenChanged;
    }
}
