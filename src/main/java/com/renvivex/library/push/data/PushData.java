/*
 * Gives the push SDK named getters and setters for its persisted state. Each one is a thin call
 * into ProviderStore with a fixed key, plus a default for reads. Per-item records are kept by
 * appending an id to a key prefix, and the collection readers scan the whole store through
 * queryAll and pick out keys by prefix. Device info is saved together with the current app id and
 * app key, and it is read back only if both still match.
 */
package com.renvivex.library.push.data;

import android.text.TextUtils;
import android.util.SparseArray;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.MetaDataReader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 读写push sdk的私有数据
 */

public class PushData {

    private static final String KEY_HOST = "host";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_HEARTBEAT = "heartbeat";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_IS_CONNECTED = "is_connected";
    private static final String KEY_IS_PUSH_STOPPED = "is_push_stopped";
    private static final String KEY_VENDOR_DEVICE_TOKEN = "vendor_device_token";

    // 待重新显示的通知
    private static final String KEY_REOPEN_NOTIFICATION = "reopen_notification";
    // 通知构建器数据，key 以 notifyId 结尾
    private static final String KEY_NOTIFICATION_BUILDER = "notification_builder";

    /**
     * Private constructor; every member is static.
     */
    private PushData() {
    }

    /**
     * 保存心跳
     */
    public static void saveHeartbeat(int heartbeatInterval) {
        ProviderStore.putInt(KEY_HEARTBEAT, heartbeatInterval);
    }

    /**
     * 保存通知构建器数据
     *
     * @param notifyId 通知 id，作为 key 的后缀
     * @param message  要保存的数据
     */
    public static void saveNotificationBuilder(int notifyId, String message) {
        // For notifyId 7 the key becomes "notification_builder7". There is one entry per id, so
        // saving the same id again replaces its data.
        ProviderStore.putString(KEY_NOTIFICATION_BUILDER + notifyId, message);
    }

    public static void saveReopenNotification(long msgId) {
        // The id is both the key suffix and the stored value, so getReopenNotifications can read
        // ids from values alone.
        ProviderStore.putLong(KEY_REOPEN_NOTIFICATION + msgId, msgId);
    }

    /**
     * 保存AppId
     */
    public static void saveAppId(String appId) {
        ProviderStore.putString(KEY_APP_ID, appId);
    }

    /**
     * 保存连接状态
     */
    public static void setConnected(boolean connected) {
        ProviderStore.putBoolean(KEY_IS_CONNECTED, connected);
    }

    /**
     * 获取连接状态
     */
    public static boolean isConnected() {
        return ProviderStore.queryBoolean(KEY_IS_CONNECTED, false);
    }

    /**
     * 移除待重新显示的通知
     */
    public static void removeReopenNotification(long msgId) {
        ProviderStore.removeKey(KEY_REOPEN_NOTIFICATION + msgId);
    }


    /**
     * 保存服务器地址
     */
    public static void saveHost(String host) {
        ProviderStore.putString(KEY_HOST, host);
    }

    /**
     * 保存推送停止状态
     */
    public static void setPushStopped(boolean stop) {
        ProviderStore.putBoolean(KEY_IS_PUSH_STOPPED, stop);
    }

    public static boolean isPushStopped() {
        return ProviderStore.queryBoolean(KEY_IS_PUSH_STOPPED, false);
    }

    public static int getHeartbeat() {
        // -1 signals that no heartbeat has been saved.
        return ProviderStore.queryInt(KEY_HEARTBEAT, -1);
    }

    public static void saveDeviceInfo(String deviceInfo) {
        // Stored as deviceInfo, app id and app key joined by "__", so getSavedDeviceInfo can tell
        // whether it was saved under the same app. For info "d1", app id "a1" and key "k1" the
        // value is "d1__a1__k1".
        ProviderStore.putString(KEY_DEVICE_INFO, deviceInfo + "__" + getAppId() + "__" + MetaDataReader.getAppKey(PushSettings.context));
    }

    public static String getAppId() {
        return ProviderStore.queryString(KEY_APP_ID, "");
    }

    /**
     * 保存厂商Token
     */
    public static void saveVendorDeviceToken(String deviceToken) {
        ProviderStore.putString(KEY_VENDOR_DEVICE_TOKEN, deviceToken);
    }

    public static String getHost() {
        return ProviderStore.queryString(KEY_HOST, "");
    }

    public static String getSavedDeviceInfo() {
        String stored = ProviderStore.queryString(KEY_DEVICE_INFO, "");
        if (TextUtils.isEmpty(stored)) {
            return "";
        } else {
            // Splits the value written by saveDeviceInfo. Fewer than three parts means it was not
            // written in that form, so "" is returned.
            String[] parts = stored.split("__");
            if (parts.length < 3) {
                return "";
            } else {
                String deviceInfo = parts[0];
                String appId = parts[1];
                String preAppKey = parts[2];
                // appId 或 appKey 与保存时不同，则视为无效
                if (!preAppKey.equals(MetaDataReader.getAppKey(PushSettings.context)) || !appId.equals(getAppId())) {
                    return "";
                } else {
                    return deviceInfo;
                }
            }
        }
    }

    /**
     * 存储的key最后一部分为index，如notification_builder0
     */
    public static SparseArray<String> getNotificationBuilders() {
        SparseArray<String> notificationBuilder = new SparseArray<>();
        Map<String, ?> all = ProviderStore.queryAll();
        for (Object o : all.keySet()) {
            String key = o.toString();
            if (key.startsWith(KEY_NOTIFICATION_BUILDER)) {
                // Removing the prefix leaves the id: "notification_builder7" becomes "7" and is
                // stored at index 7. A missing value becomes an empty string.
                String notifyId = key.replace(KEY_NOTIFICATION_BUILDER, "");
                Object value = all.get(key);
                notificationBuilder.put(Integer.parseInt(notifyId), value == null ? "" : value.toString());
            }
        }
        return notificationBuilder;
    }

    public static Set<Long> getReopenNotifications() {
        Set<Long> reopenNotifications = new HashSet<>();
        Map<String, ?> all = ProviderStore.queryAll();
        for (Object o : all.keySet()) {
            String key = o.toString();
            if (key.startsWith(KEY_REOPEN_NOTIFICATION)) {
                Object value = all.get(key);
                // queryAll returns long rows as Long, so toString followed by parseLong recovers
                // the id; a null value adds 0.
                reopenNotifications.add(value == null ? 0L : Long.parseLong(value.toString()));
            }
        }
        return reopenNotifications;
    }

    public static String getVendorDeviceToken() {
        return ProviderStore.queryString(KEY_VENDOR_DEVICE_TOKEN, "");
    }
}
