package com.renvivex.library.push;

import android.content.Context;

import com.renvivex.library.push.core.PushBroadcaster;
import com.renvivex.library.push.util.MetaDataReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The push SDK as the app calls it, over PushBroadcaster. The app id is the manifest meta-data
 * RENVIVEX_PUSH_APPID.
 */
public class PushManager {

    private PushManager() {
    }

    public static void init(Context context) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", String.valueOf(MetaDataReader.getMetaData(context, "RENVIVEX_PUSH_APPID")));
        PushBroadcaster.init(context, config);
    }

    public static void register() {
        PushBroadcaster.start();
    }

    public static void bindAlias(String alias) {
        PushBroadcaster.setAlias(alias);
    }

    public static void setTags(Set<String> tags) {
        PushBroadcaster.setTags(tags);
    }

    /**
     * Unbinds the user from this device; the connection stays for the next login.
     */
    public static void stop() {
        PushBroadcaster.deleteAlias();
        PushBroadcaster.cleanTags();
    }
}
