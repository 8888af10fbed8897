/*
 * Android service that owns the native push client. onCreate records the client's state and
 * registers two receivers: inbound action broadcasts become client calls through the
 * ActionListener methods, and notification opens are reported to the client. onStartCommand
 * initialises the client with the saved host, app id and device info. The PushCallback methods
 * save client state to PushData and rebroadcast connection, tag, alias, log, message and
 * notification events through PushBroadcaster.
 */
package com.renvivex.library.push.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.util.MetaDataReader;
import com.renvivex.library.push.model.InboundMessage;
import com.renvivex.library.push.model.NotificationMessage;
import com.renvivex.library.push.notification.NotificationSender;
import com.renvivex.library.push.data.PushData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service implements PushActionReceiver.ActionListener, NativePushClient.PushCallback {

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private PushActionReceiver actionReceiver;

    private NotificationSender notificationSender;

    /**
     * Retries opens whose earlier report failed; an id stays saved until openMessage returns true
     * for it.
     */
    private void reportOpenedNotifications() {
        for (Long id : PushData.getReopenNotifications()) {
            boolean result = NativePushClient.getInstance().openMessage(id);
            if (result) {
                PushData.removeReopenNotification(id);
            }
            Logger.log("RenvivexPush", "Re-report notification opened, id: " + id + ", result: " + result);
        }
    }

    /**
     * Produces {"device":{...}} with identifiers, build fields and the vendor token. If any put
     * fails, the result is just {}.
     */
    private String buildDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("mac", MetaDataReader.getMacAddress(this));
            device.put("device_id", MetaDataReader.getDeviceId(this));
            device.put("CPU_ABI", Build.CPU_ABI);
            device.put("phone_brand", Build.BRAND);
            device.put("device_model", Build.MODEL);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("system_version", Build.VERSION.RELEASE);
            device.put("device_token", PushData.getVendorDeviceToken());
            json.put("device", device);
        } catch (JSONException e) {
            Logger.log("RenvivexPush", e);
        }
        return json.toString();
    }

    // Reports the notification as opened; keeps it for a later retry if reporting fails.
    private static void reportNotificationOpened(long id) {
        if (!NativePushClient.getInstance().openMessage(id)) {
            PushData.saveReopenNotification(id);
        }
    }

    /**
     * Copies the client's connection, heartbeat and stopped state into PushData, where other
     * classes such as PushInitializer.reinitialize read it.
     */
    private void saveSettings() {
        PushData.setConnected(NativePushClient.getInstance().isConnected());
        PushData.saveHeartbeat(NativePushClient.getInstance().getHeartbeat());
        PushData.setPushStopped(NativePushClient.getInstance().isPushStopped());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PushSettings.init(this);
        saveSettings();

        actionReceiver = new PushActionReceiver();
        notificationSender = new NotificationSender();

        // The service is its own listener, so each inbound action broadcast ends in a client call
        // on this service.
        actionReceiver.register(this, this);
        notificationSender.register(this, PushService::reportNotificationOpened);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        actionReceiver.unregister(this);
        notificationSender.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start intent with INIT_ENV_EXTRA set only starts the service; without the extra,
            // the client is initialised. A sticky restart delivers a null intent and does not
            // initialise it.
            boolean initEnv = intent.getBooleanExtra(PushConstants.INIT_ENV_EXTRA, false);
            if (!initEnv) {
                NativePushClient.getInstance().init(PushData.getHost(), PushData.getAppId(),
                        PushData.getSavedDeviceInfo(), buildDeviceJson(), this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void resumePush() {
        NativePushClient.getInstance().resumePush();
        // The stored flag is read back from the client rather than assumed from the call.
        PushData.setPushStopped(NativePushClient.getInstance().isPushStopped());
    }

    @Override
    public void setHeartbeat(int heartbeat) {
        NativePushClient.getInstance().setHeartbeat(heartbeat);
        // The saved heartbeat is the value the client reports after the change, not the requested
        // one.
        PushData.saveHeartbeat(NativePushClient.getInstance().getHeartbeat());
    }

    @Override
    public void setAlias(String alias) {
        NativePushClient.getInstance().setAlias(alias);
        // Each alias or tag change is followed by a query, so the new state comes back through
        // onAliasReceived or onTagsReceived.
        getAlias();
    }

    @Override
    public void getAlias() {
        NativePushClient.getInstance().getAlias();
    }

    @Override
    public void deleteTags(String[] tags) {
        NativePushClient.getInstance().deleteTags(tags);
        getTags();
    }

    @Override
    public void addTags(String[] tags) {
        NativePushClient.getInstance().addTags(tags);
        getTags();
    }

    @Override
    public void getTags() {
        NativePushClient.getInstance().getTags();
    }

    @Override
    public void deleteAlias() {
        NativePushClient.getInstance().deleteAlias();
        getAlias();
    }

    @Override
    public void disconnect() {
        NativePushClient.getInstance().exit();
    }

    @Override
    public void stopPush() {
        NativePushClient.getInstance().stopPush();
        PushData.setPushStopped(NativePushClient.getInstance().isPushStopped());
    }

    @Override
    public void cleanTags() {
        NativePushClient.getInstance().cleanTags();
        getTags();
    }

    @Override
    public void setTags(String[] tags) {
        NativePushClient.getInstance().setTags(tags);
        getTags();
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        // Only the static setting changes; nothing is sent to the client.
        PushSettings.notificationEnabled = enabled;
    }

    @Override
    public void setNotificationBuilder(int builderId, String builderJson) {
        notificationSender.cacheBuilder(builderId, builderJson);
    }

    @Override
    public void onConnected(String jsonInfo, String version) {
        saveSettings();
        // The device info saved here is what the next onStartCommand passes to init. Pending opens
        // are retried only after a connection is made.
        PushData.saveDeviceInfo(jsonInfo);
        PushBroadcaster.sendConnectionChanged(true);
        reportOpenedNotifications();
    }

    @Override
    public void onDisconnected() {
        saveSettings();
        PushBroadcaster.sendConnectionChanged(false);
    }

    @Override
    public void onTagsReceived(ArrayList<String> tags) {
        // Null results are broadcast as an empty list or an empty string.
        PushBroadcaster.sendOperationResult(tags == null ? new ArrayList<>() : tags);
    }

    @Override
    public void onAliasReceived(String alias) {
        PushBroadcaster.sendOperationResult(alias == null ? "" : alias);
    }

    @Override
    public void onLog(int level, String log) {
        // Client log lines are forwarded only while debug is enabled.
        if (PushSettings.debugEnabled) {
            PushBroadcaster.sendJniLog(level, log);
        }
    }

    @Override
    public void onMessageReceived(InboundMessage message) {
        if (message != null) {
            PushBroadcaster.sendMessageReceived(message);
        }
    }

    @Override
    public void onNotificationReceived(NotificationMessage message) {
        if (message != null) {
            // The notification is shown before the received broadcast is sent, and null messages
            // are dropped.
            notificationSender.send(message);
            PushBroadcaster.sendNotificationReceived(message);
        }
    }
}
