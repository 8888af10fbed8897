/*
 * Posts notifications for incoming messages and reports when one is opened. The constructor loads
 * builder specs saved in PushData into a map keyed by builder id and makes sure there is an entry
 * at id 0. send picks the message's builder, falling back to id 0, attaches a broadcast
 * PendingIntent and posts the notification. That broadcast reaches the receiver installed by
 * register, which passes positive message ids to the listener until unregister clears it.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.model.NotificationMessage;
import com.renvivex.library.push.data.PushData;

public class NotificationSender {
    private MessageOpenListener listener;

    public interface MessageOpenListener {
        /**
         * 通知被打开回调方法
         *
         * @param messageId 对应消息ID
         */
        void onOpened(long messageId);
    }

    /**
     * Maps builder id to spec. An entry can be null after cacheBuilder stores empty content, and
     * send then falls back to id 0.
     */
    private SparseArray<NotificationBuilder> builders;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long messageId = intent.getLongExtra("extra_message_id", -1);
            // The extra defaults to -1, so broadcasts with no message id, or a non-positive one,
            // are logged but not reported.
            if (messageId > 0) {
                if (listener != null) {
                    listener.onOpened(messageId);
                }
            }
            Logger.info("RenvivexPush", "notification opened, message id: " + messageId);
        }
    };

    public NotificationSender() {
        builders = new SparseArray<>();

        SparseArray<String> cache = PushData.getNotificationBuilders();
        for (int i = 0, size = cache.size(); i < size; i++) {
            String body = cache.valueAt(i);
            if (!TextUtils.isEmpty(body)) {
                NotificationBuilder builderSpec = BuilderSpec.fromString(body);
                builders.put(cache.keyAt(i), builderSpec);
                Logger.info("RenvivexPush", "preload cached notification builder: " + body + ", builder id: " + cache.keyAt(i));
            }
        }

        // Id 0 is the fallback in send, so a basic spec is added when no cached spec was loaded
        // under that id.
        NotificationBuilder builder = builders.get(0);
        if (builder == null) {
            builders.put(0, new BuilderSpec(PushSettings.context));
        }
    }

    /**
     * notificationId 是通知的唯一id，同一id会替换之前的通知；它同时作为该广播 PendingIntent 的请求码。
     */
    private void attachOpenIntent(Notification n, NotificationMessage message) {
        Intent intent = new Intent("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        intent.addCategory(PushSettings.category);
        intent.setPackage(PushSettings.packageName);
        intent.putExtra("extra_extra", message.getExtras());
        intent.putExtra("extra_message_id", message.getServerMessageId());
        intent.putExtra("extra_notification_id", message.getNotificationId());

        // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE keeps its extras fixed
        // for whoever fires it.
        n.contentIntent = PendingIntent.getBroadcast(
                PushSettings.context, message.getNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 将通知builder缓存到本地存储和内存中，内容为空时移除对应builderId的缓存。
     */
    public void cacheBuilder(int builderId, String content) {
        // Null is stored as empty text, which fromString turns into a null spec; the same text
        // goes to storage and to the in-memory map.
        if (content == null) {
            content = "";
        }
        PushData.saveNotificationBuilder(builderId, content);
        NotificationBuilder builderSpec = BuilderSpec.fromString(content);
        builders.put(builderId, builderSpec);
        if (TextUtils.isEmpty(content)) {
            Logger.debug("remove notification builder cache with builder id: " + builderId);
        } else {
            Logger.debug("cache notification builder with builder id: " + builderId);
        }
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            listener = null;
        }
    }

    public void register(Context context, MessageOpenListener li) {
        listener = li;

        IntentFilter filter = new IntentFilter();
        filter.addCategory(context.getPackageName());
        filter.addAction("com.renvivex.library.push.intent.NOTIFICATION_OPENED");

        // From Android 13 on, the receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED limits it to this app. The filter needs both the action and the
        // package name as category, which matches the intent built in attachOpenIntent when
        // PushSettings.category holds that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Open to the app alone below Android 13, as PushActionReceiver.
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void send(NotificationMessage message) {
        // With notifications switched off, the message is dropped silently.
        if (!PushSettings.notificationEnabled) {
            return;
        }

        int builderId = message.getBuilderId();
        NotificationBuilder factory = builders.get(builderId);

        Notification notification;
        if (factory != null) {
            notification = factory.build(message);
        } else {
            NotificationBuilder builderSpec = builders.get(0);
            notification = builderSpec.build(message);
        }

        // messages without content produce no notification
        if (notification == null) {
            return;
        }

        attachOpenIntent(notification, message);

        // A missing notification manager drops the notification without error.
        NotificationManager ns = (NotificationManager) PushSettings.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ns != null) {
            int notificationId = message.getNotificationId();

            ns.notify(notificationId, notification);

            Logger.debug("send notification with id: " + notificationId);
        }
    }
}
