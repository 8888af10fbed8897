/*
 * Receives pushed messages and notifications, each with an RtmqContext, once registered through
 * setPushObserver.
 */
package com.renvivex.rtmq.jni;

public interface IPushObserver {

    void onPushMessageCallback(PushMessage message, RtmqContext context);

    void onPushNotificationCallback(PushNotification notification, RtmqContext context);

}
