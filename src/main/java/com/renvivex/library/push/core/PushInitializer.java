/*
 * Resolves the push server address and starts the push service. initialize asks the host gateway
 * for an ip and port on a background AsyncTask, retrying with a growing delay. Then, on the main
 * thread, it saves the host and starts BackgroundPushService or PushService, or broadcasts a
 * disconnected state when no host was found. When the network is missing or every retry fails, a
 * connectivity receiver calls initialize again once the network returns. reinitialize disconnects
 * the running client, waits briefly for the disconnect and then calls initialize.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.util.MetaDataReader;
import com.renvivex.library.push.util.NetworkUtils;
import com.renvivex.library.push.util.ServiceLauncher;
import com.renvivex.library.push.data.PushData;

import org.json.JSONException;
import org.json.JSONObject;

class PushInitializer {

    /**
     * Static flags shared by the background tasks and the main thread. hostRequesting stops a
     * second initialize while one is in progress, and it is cleared on every way out of the task.
     */
    private static boolean hostRequesting = false;
    private static boolean reinitRunning = false;
    /**
     * Keeps at most one connectivity receiver registered at a time.
     */
    private static boolean networkReceiverRegistered = false;

    private PushInitializer() {
    }

    static void initialize() {
        if (hostRequesting) {
            return;
        }
        hostRequesting = true;

        final Context context = PushSettings.context;
        new AsyncTask<Void, Void, String>() {

            // Built in onPreExecute, which runs before doInBackground, so parseHost sees it
            // already set.
            private String gatewayUrl;

            // Back-off: 1s steps until 10s have been waited, then growing by 2s, capped at 60s.
            private long nextDelay(long duration, long totalWaited) {
                long result = 2000;
                if (totalWaited != 10000) {
                    if (totalWaited < 10000) {
                        result = 1000;
                    } else {
                        result = 2000 + duration;
                    }
                }
                return result <= 60000 ? result : 60000;
            }

            // The receiver unregisters itself and clears the flag before calling initialize, so a
            // later failure can register a fresh one.
            private void registerNetworkReceiver() {
                if (!networkReceiverRegistered) {
                    networkReceiverRegistered = true;
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context c, Intent intent) {
                            if (NetworkUtils.isNetworkAvailable(c)) {
                                c.unregisterReceiver(this);
                                networkReceiverRegistered = false;
                                PushInitializer.initialize();
                                Logger.log("network available, retry get host");
                            }
                        }
                    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }

            // Returns "" as soon as the network is found down after a sleep. Otherwise it stops at
            // the first non-empty host, or after the attempt that follows a 60000 ms delay.
            private String requestHost() {
                String host = parseHost();
                long totalWaited = 0;
                long duration = 0;
                while (TextUtils.isEmpty(host)) {
                    if (duration >= 60000) {
                        break;
                    }
                    try {
                        duration = nextDelay(duration, totalWaited);
                        Thread.sleep(duration);
                        totalWaited += duration;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.log("retry request host, after sleep: " + duration);
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Logger.log("request host failed, because network unavailable");
                        return "";
                    }
                    host = parseHost();
                }
                return host;
            }

            private String parseHost() {
                String result = NetworkUtils.requestString(gatewayUrl);
                try {
                    JSONObject json = new JSONObject(result);
                    String ip = json.optString("ip");
                    String port = json.optString("port");
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                        return ip + ":" + port;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected String doInBackground(Void... voids) {
                // A configured host override skips both the gateway and the network check.
                if (!TextUtils.isEmpty(PushSettings.hostOverride)) {
                    hostRequesting = false;
                    return PushSettings.hostOverride;
                }

                // Without a network no request is made, and the empty result makes onHostResolved
                // broadcast a disconnected state.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Logger.log("network unavailable, will retry when network available");
                    hostRequesting = false;
                    registerNetworkReceiver();
                    return "";
                }

                String host = requestHost();
                Logger.log("get host: " + host + " from host gateway: " + gatewayUrl);
                if (TextUtils.isEmpty(host)) {
                    Logger.log("get host failed, will retry when network re-connected");
                    hostRequesting = false;
                    registerNetworkReceiver();
                }

                return host;
            }

            // Runs on the main thread and saves the host even when it is empty.
            // BackgroundPushService is used when the app declares it, otherwise PushService.
            protected void onHostResolved(String host) {
                PushData.saveHost(host);

                Logger.log("init finished, appId: " + PushData.getAppId() + ", host: " +
                        host + ", debug model: " + PushSettings.debugEnabled);

                if (TextUtils.isEmpty(host)) {
                    PushBroadcaster.sendConnectionChanged(false);
                } else {
                    Intent i;
                    if (MetaDataReader.hasRegisteredService(PushSettings.context, BackgroundPushService.class)) {
                        i = new Intent(PushSettings.context, BackgroundPushService.class);
                    } else {
                        i = new Intent(PushSettings.context, PushService.class);
                    }
                    ServiceLauncher.startService(context, i);
                }
                hostRequesting = false;
            }

            @Override
            protected void onPostExecute(String host) {
                onHostResolved(host);
            }

            @Override
            protected void onPreExecute() {
                String appId = PushData.getAppId();
                // For example, an app id of "abc" gives the hostGateway value followed by
                // /abc?protocol=rtmq.
                gatewayUrl = PushSettings.hostGateway + "/" + appId + "?protocol=rtmq";
            }
        }.execute();
    }

    /**
     * When connected, it asks for a disconnect and polls PushData.isConnected every 500 ms. The
     * loop runs while totalWaited is 0, 500, 1000, 1500 or 2000, so it waits at most 2500 ms
     * before initialize is called on the main thread. reinitRunning is set inside doInBackground
     * and cleared only after that call.
     */
    static void reinitialize() {
        if (reinitRunning) {
            return;
        }

        Logger.log("Try re-init renvivex push");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                reinitRunning = true;
                if (PushData.isConnected()) {
                    PushBroadcaster.disconnect();

                    long totalWaited = 0;
                    while (PushData.isConnected() && totalWaited <= 2000) {
                        try {
                            Thread.sleep(500);
                            totalWaited += 500;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            protected void onReinitFinished(Void result) {
                PushInitializer.initialize();
                reinitRunning = false;
            }

            @Override
            protected void onPostExecute(Void result) {
                onReinitFinished(result);
            }
        }.execute();
    }
}
