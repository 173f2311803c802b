/*
 * Robolectric tests of AppActivity start-up. A full start launched from a notification is checked
 * for game view setup, install-referrer and token reports to Sugar, log lines, the push channel
 * and the advertising id, and a second launch is checked for not repeating them. Two early exits
 * are also tested: an activity that is not its task's root, and missing native libraries, which
 * open the damage screen. Launching, idling and counting go through the AppHarness helpers.
 */
package com.welsalin.block88;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.teltano.sugar.AppDamageActivity;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpTheGameAndReportsOnce() throws Exception {
        // Play Store is installed with a referrer, so start has one to report.
        installPlayStore("utm_source=test");
        // The taskId extra marks a start from a notification, which logs one Notification_click.
        Intent fromNotification = new Intent(app, AppActivity.class).putExtra("taskId", "t1");
        AppActivity activity = launch(fromNotification).get();

        assertSame(activity, SugarActivity.instance);
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // Touch splitting and multi-touch are off, and the screen is kept on while the game view
        // shows.
        assertFalse(activity.getFrameLayout().isMotionEventSplittingEnabled());
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        assertTrue(activity.getGLSurfaceView().getKeepScreenOn());
        assertEquals("{\"ref\":\"utm_source=test\",\"c_ts\":100,\"inst_ts\":200}", referrersReported().get(0));
        assertEquals(1, told("trackFirebaseAnalyticsId"));
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("firebase_token", "");
        assertEquals(1, told("trackFirebaseToken " + token));
        // One line is expected with no WebView package found.
        assertEquals(1, logged("Crashlytics", "webview_package=none"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("block88_push"));
        assertEquals(1, logged("FA", "event Notification_click"));
        // The advertising id arrives asynchronously, so the test polls up to 200 times at 10 ms,
        // about 2 s.
        for (int i = 0; i < 200 && activity.getAdvertisingId() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(activity.getAdvertisingId());

        // a second start: the referrer is sent and the unchanged token is stored already
        launch(new Intent(app, AppActivity.class));
        assertEquals(1, referrersReported().size());
        // The second launch has no taskId, so no further click is logged, and the unchanged token
        // is not told again.
        assertEquals(1, logged("FA", "event Notification_click"));
        assertEquals(1, told("trackFirebaseToken " + token));
    }

    @Test
    public void aSecondActivityOfTheTaskReturnsEarly() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        // Set before setup, so onCreate already sees an activity that is not the task's root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        idle();
        // It returns before registering itself or telling Sugar anything.
        assertNull(SugarActivity.instance);
        assertTrue(Sugar.told.isEmpty());
    }

    @Test
    public void withoutTheNativeLibrariesTheDamageScreenOpens() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Clears the meta-data of the first declared activity; with it gone, start is expected to
        // finish and open AppDamageActivity.
        pm.getInternalMutablePackageInfo(app.getPackageName()).activities[0].metaData = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(SugarActivity.instance);
        assertEquals(AppDamageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> referrersReported() {
        // Strips the prefix and all whitespace, so the JSON compares equal however it was
        // formatted.
        return Sugar.told.stream().filter(s -> s.startsWith("reportInstallReferrer "))
                .map(s -> s.substring("reportInstallReferrer ".length()).replaceAll("\\s", "")).collect(Collectors.toList());
    }
}
