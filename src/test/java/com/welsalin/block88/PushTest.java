/*
 * Robolectric tests of push handling in AppActivity and MessageService: which incoming messages
 * post a notification, how often notification permission is asked, and how starting the push
 * manager leads through the settings screen to a token report. Each test starts from a running
 * AppActivity launched through the AppHarness helpers. Notifications are read from the shadow of
 * that activity's NotificationManager. Side effects are counted through the harness: log lines by
 * tag with logged, and lines sent to Sugar with told.
 */
package com.welsalin.block88;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppActivity activity;
    /**
     * Taken from the launched activity's own system service, so the assertions see exactly what
     * the app posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // setUp runs before each test, so every test gets a freshly launched activity and an empty
        // notification list.
        activity = launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).get();
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void onlyMessagesWithANotificationPayloadShowOne() {
        // The service is only built and created by Robolectric; messages reach it by calling
        // onMessageReceived directly.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // A data-only message, with no gcm.n. keys, must post nothing, so the count below stays 0.
        Bundle data = new Bundle();
        data.putString("page", "news/1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.getAllNotifications().size());

        Bundle message = new Bundle();
        // Keys with the gcm.n. prefix are what RemoteMessage exposes as the notification payload,
        // so this message carries a title and a body.
        message.putString("gcm.n.title", "Daily gift");
        message.putString("gcm.n.body", "Come and get it");
        service.onMessageReceived(new RemoteMessage(message));
        // Index 0 is this message's notification, since the data-only message before it posted
        // none.
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Daily gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and get it", shown.extras.getString(Notification.EXTRA_TEXT));
        // Same channel id that StartTest expects the app to create at start.
        assertEquals("block88_push", shown.getChannelId());
    }

    @Test
    public void notificationPermissionIsAskedAtMostThreeTimes() {
        // Permission stays denied, so every call below reaches the asking path rather than
        // returning as already granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Four requests are made, but the assertion below expects only three request events, so
        // the fourth must be held back by the cap.
        for (int i = 0; i < 4; i++) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
            activity.requestNotificationPermission();
        }
        // Runs pending main-thread work before the log is counted.
        idle();
        assertEquals(3, logged("FA", "event Notification_request"));
        // Taken as a baseline, so the next check counts only the rejection logged for the
        // following result.
        long rejected = logged("FA", "event Notification_rejected");
        // Request code 400 is sent with empty arrays, so the outcome is judged from the current
        // permission state: denied gives one more rejection, and after the grant below it gives
        // one granted event.
        activity.onRequestPermissionsResult(400, new String[0], new int[0]);
        assertEquals(rejected + 1, logged("FA", "event Notification_rejected"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(400, new String[0], new int[0]);
        assertEquals(1, logged("FA", "event Notification_granted"));

        activity.openNotificationSettings();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pushManagerStartsStopsAndTakesItsResult() {
        // Stopped first, so the start below begins from a stopped push manager.
        activity.stopPushManager();
        // With notifications off, starting must send the user to the app's notification settings
        // for a result, under request code 200.
        notifications.setNotificationsEnabled(false);
        activity.startPushManager();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, settings.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());

        // Notifications are turned back on before the result arrives, and the result code is 0, so
        // the app has to go by the enabled state rather than by the result code.
        notifications.setNotificationsEnabled(true);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        idle();
        // The token is stored under firebase_token in the default preferences. An empty default
        // keeps the string building below from failing.
        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("firebase_token", "");
        assertEquals(1, told("trackFirebaseToken " + token));
        // Two token reports in all but only one with the stored token, so the other report carried
        // a different value.
        assertEquals(2, Sugar_tokens());
    }

    /**
     * Counts every trackFirebaseToken line told to Sugar, whatever token follows the prefix.
     */
    private static long Sugar_tokens() {
        return com.teltano.sugar.Sugar.told.stream().filter(s -> s.startsWith("trackFirebaseToken ")).count();
    }
}
