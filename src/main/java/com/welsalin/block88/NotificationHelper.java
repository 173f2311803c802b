/*
 * Posts a notification on the channel named by a string resource; tapping it starts the app's
 * launch activity with the given extras and clears the notification.
 */
package com.welsalin.block88;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Shows a push notification that opens the game, with the given extras on its launch intent. */
public class NotificationHelper {
    public static void showNotification(Context context, String title, String body, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Request code 0 and the same launch intent each call resolve to one PendingIntent, so
        // FLAG_UPDATE_CURRENT writes the newest extras into it.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The clock cast to int gives a fresh id each millisecond, so a new post sits beside
        // earlier ones instead of replacing them.
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
