/*
 * Covers calls between the Android activity and the game side, with each test launching
 * AppActivity from an intent carrying a "page" extra. What reaches the game is read from
 * Sugar.told, and several calls only arrive there after the main looper runs. The tests cover the
 * order of the remote-config listener against game calls, vibration and touch settings, and URLs
 * opened from push extras and view intents. They also cover the settings intent, the version
 * string, and queued payment and sign-in results.
 */
package com.welsalin.block88;

import android.content.Intent;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.ViewConfiguration;

import com.teltano.sugar.Sugar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("page", " news/1 ");
        activity = launch(push).get();
    }

    @Test
    public void remoteConfigListenerHearsBeforeTheGame() {
        // Keeps only the two tags of interest, in log order, so their relative positions can be
        // compared.
        List<String> order = ShadowLog.getLogs().stream().map(item -> item.tag)
                .filter(tag -> tag.equals("AdSdkInitializer2") || tag.equals("Sugar")).collect(Collectors.toList());
        assertTrue(order.indexOf("AdSdkInitializer2") >= 0);
        assertEquals(1, told("onFirebaseRemoteConfigFetched"));
        // At least one AdSdkInitializer2 line must come before the last Sugar line. The
        // remote-config notice must be the last call the game was told about.
        assertTrue(order.indexOf("AdSdkInitializer2") < order.lastIndexOf("Sugar"));
        assertEquals("onFirebaseRemoteConfigFetched", Sugar.told.get(Sugar.told.size() - 1));
    }

    @Test
    public void vibrationsAndTouchSettings() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        activity.vibrate();
        // The plain vibrate() call lasts 250 ms.
        assertEquals(250, vibrator.getMilliseconds());
        activity.vibratePredefined(VibrationEffect.EFFECT_HEAVY_CLICK);
        // ShadowVibrator keeps the played effect segments in a private static list, so it is read
        // by reflection, and the first segment's effect id is compared.
        List<Object> played = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, (int) ReflectionHelpers.callInstanceMethod(played.get(0), "getEffectId"));
        activity.vibrateWaveform(new long[]{0, 100, 50, 100}, -1);
        assertArrayEquals(new long[]{0, 100, 50, 100}, vibrator.getPattern());
        // Repeat index 0 is passed through unchanged, so the shadow reports 0.
        activity.vibrateWaveformAmplitudes(new long[]{0, 30}, new int[]{0, 255}, 0);
        assertArrayEquals(new long[]{0, 30}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        activity.vibrateOneShot(80, 100);
        assertEquals(80, vibrator.getMilliseconds());

        activity.triggerHapticFeedback();
        // Haptic feedback is performed on the activity's frame layout as a LONG_PRESS.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.getFrameLayout()).lastHapticFeedbackPerformed());
        assertEquals(ViewConfiguration.get(activity).getScaledTouchSlop(), activity.getTouchSlop());
        assertEquals(ViewConfiguration.getLongPressTimeout(), activity.getLongPressTimeout());
    }

    @Test
    public void withoutAVibratorNothingVibrates() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // With no vibrator reported, vibrate() must not start anything.
        vibrator.setHasVibrator(false);
        activity.vibrate();
        vibrator.setHasVibrator(true);
        activity.vibrate();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void pagesUrlsSettingsAndVersion() {
        // A full URL in the page extra is opened as given, and a VIEW intent's data URI is opened
        // too. Together with the launch page, that makes three openUrl calls in this order.
        activity.onNewIntent(new Intent().putExtra("page", "https://example.org/x"));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/data")));
        idle();
        assertEquals(Arrays.asList("openUrl https://push.game-studio.example/news/1", "openUrl https://example.org/x", "openUrl https://example.org/data"),
                Sugar.told.stream().filter(s -> s.startsWith("openUrl ")).collect(Collectors.toList()));

        activity.openAppSettings();
        idle();
        // openAppSettings starts the app-details settings screen, with a package: URI naming this
        // app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.welsalin.block88", settings.getDataString());
        // The version string has the shape "<app name> <versionName>(<versionCode>)", here "Block
        // 88 1.0.0(1)".
        assertEquals("Block 88 1.0.0(1)", activity.getAppVersionInfo());
    }

    @Test
    public void paymentRestoreAndSignInReachTheGameOnItsThread() {
        // Cleared so that the list compared below holds only the calls made in this test.
        Sugar.told.clear();
        activity.notifyPayResult("gems_100", true, 0, "");
        activity.notifyPaymentInvalid("gems_500");
        activity.restorePurchases();
        activity.notifyFacebookSignInResult("Ann", "42", "ann@example.org", "ok");
        activity.notifyFacebookAvatarResult("https://example.org/a.png");
        // Nothing reaches the game before the looper runs, because each notice is posted to the
        // game's thread.
        assertTrue(Sugar.told.isEmpty());
        idle();
        // The invalid-payment notice becomes a failed pay result with code -1 and message
        // payment_invalid. The first entry ends in a space because its message is empty.
        assertEquals(Arrays.asList("onPayResult gems_100 true 0 ", "onPayResult gems_500 false -1 payment_invalid", "onIapRestoreFinish",
                "onFacebookSignInRsp Ann 42 ann@example.org ok", "onFacebookAvatarRsp https://example.org/a.png"), Sugar.told);
    }
}
