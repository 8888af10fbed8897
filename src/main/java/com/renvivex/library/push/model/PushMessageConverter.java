/*
 * Turns the native push objects into the library's model classes. When the input is null or lacks
 * its required text, it returns null instead of a model. In a notification, an empty title falls
 * back to the app label, which is read through PushSettings.appContext. In a message, the body is
 * the only required field.
 */
package com.renvivex.library.push.model;

import android.text.TextUtils;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.util.MetaDataReader;
import com.renvivex.rtmq.jni.PushMessage;
import com.renvivex.rtmq.jni.PushNotification;

public class PushMessageConverter {
    public static NotificationMessage toNotificationModel(PushNotification notification) {
        if (notification == null) {
            return null;
        }

        // A null or empty alert drops the notification and logs it, because there would be no text
        // to show.
        if (TextUtils.isEmpty(notification.alert)) {
            Logger.log("RenvivexPush", "Push notification has no alert: " + notification.toString());
            return null;
        }

        String title = notification.title;
        if (TextUtils.isEmpty(title)) {
            title = MetaDataReader.getAppName(PushSettings.appContext);
        }

        NotificationMessage result = new NotificationMessage();
        result.setTitle(title);
        result.setAlert(notification.alert);
        result.setInbox(notification.inbox);
        result.setIntent(notification.intent);
        result.setExtras(notification.extras);
        result.setBigText(notification.bigText);
        result.setCategory(notification.category);
        result.setLargeIcon(notification.largeIcon);
        result.setBigPicPath(notification.bigPicPath);
        result.setStyle(notification.style);
        result.setPriority(notification.priority);
        result.setAlertType(notification.alertType);
        result.setBuilderId(notification.builderId);
        result.setServerMessageId(notification.metaMessage.msgId);
        // Narrowing the 64-bit id keeps only its low 32 bits, so ids 1 and 4294967297 both become
        // notification id 1.
        result.setNotificationId(Long.valueOf(notification.metaMessage.msgId).intValue());
        return result;
    }

    public static InboundMessage toMessageModel(PushMessage pushMessage) {
        if (pushMessage == null) {
            return null;
        }
        String messageBody = pushMessage.message;
        // A null or empty body yields null rather than a message with no text.
        if (TextUtils.isEmpty(messageBody)) {
            return null;
        }
        InboundMessage pushMessageModel = new InboundMessage();
        pushMessageModel.setMessage(messageBody);
        pushMessageModel.setServerMessageId(pushMessage.metaMessage.msgId);
        return pushMessageModel;
    }
}
