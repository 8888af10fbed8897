/*
 * Single-method contract turning a NotificationMessage into a Notification, implemented by
 * NotificationBuilder.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;

import com.renvivex.library.push.model.NotificationMessage;

interface NotificationFactory {

    Notification build(NotificationMessage message);
}
