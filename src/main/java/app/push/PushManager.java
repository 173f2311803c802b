/*
 * start turns on FCM auto-init. If notifications are allowed, it asks the activity to fetch the
 * token right away. Otherwise it opens the system notification settings under request code 200.
 * handleActivityResult checks the setting again and fetches the token only if notifications are
 * now allowed. stop turns off auto-init and deletes the current token.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.teltano.sugar.SugarActivity;

/**
 * Turns push messages on and off. Starting with notifications blocked opens the app's notification
 * settings for a result; the token is fetched once notifications are allowed.
 */
public class PushManager {
    private static final int REQ_PUSH = 200;
    private final SugarActivity activity;

    public PushManager(SugarActivity activity) {
        this.activity = activity;
    }

    private boolean notificationsEnabled() {
        // Reads the current system setting on each call, so a change the user made in settings is
        // seen when they return.
        return ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public void start() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        if (notificationsEnabled()) {
            activity.fetchFirebaseToken();
        } else {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            SugarActivity.startActivityForResultTracked(activity, intent, REQ_PUSH);
        }
    }

    public void stop() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        // Auto-init is turned off before the delete, so FCM does not create a new token on its own
        // afterwards.
        FirebaseMessaging.getInstance().deleteToken();
    }

    public void handleActivityResult(Intent data) {
        if (notificationsEnabled()) {
            activity.fetchFirebaseToken();
        }
    }
}
