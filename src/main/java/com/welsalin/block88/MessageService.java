/*
 * Handles Firebase Cloud Messaging pushes by passing a notification payload's title and body to
 * NotificationHelper. Messages without one, and new tokens, are ignored.
 */
package com.welsalin.block88;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessageService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String value) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification noti = message.getNotification();
        if (noti != null) {
            NotificationHelper.showNotification(this, noti.getTitle(), noti.getBody(), null);
        }

    }
}
