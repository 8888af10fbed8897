package com.renvivex.library.push;

import android.content.Context;

import com.renvivex.library.push.data.PushData;

import java.util.Map;

/**
 * The push SDK's settings in this process, set by init in the app and again in PushService.
 */
public class PushSettings {

    public static Context context;
    public static Context appContext;
    public static String packageName;
    public static String category;

    /**
     * The host gateway answering {ip, port} for an app id; tests and the start point it at the
     * loopback stand-in.
     */
    public static String hostGateway = "https://push-gateway.renvivex.example";
    /**
     * An "ip:port" that skips the host gateway when set.
     */
    public static String hostOverride;

    public static boolean debugEnabled;
    public static boolean notificationEnabled = true;

    private PushSettings() {
    }

    public static void init(Context ctx) {
        context = appContext = ctx.getApplicationContext();
        packageName = ctx.getPackageName();
        category = packageName;
    }

    public static void putConfig(Map<String, String> config) {
        PushData.saveAppId(config.get("appId"));
    }
}
