/*
 * Robolectric tests of the two full-screen ad activities. FullScreenAdHelperActivity finishes on
 * an is_finish extra, at start or in a new intent, or on the finish broadcast, and drops its
 * receiver when destroyed. OxNativeInterstitialActivity shows the static ad instance with a
 * CountdownView over it. It accepts a skip only once the count has run out, then closes and
 * destroys the ad.
 */
package com.welsalin.block88;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.interstitial.max.OxNativeInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads3.AdObject;
import app.ads3.CountdownView;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts the app's registered receivers that listen for the finish action, so the destroy
     * check can see exactly one go away.
     */
    private long finishReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction("com.prilaren.intent.ACTION_FINISH")).count();
    }

    @Test
    public void helperScreenFinishesWhenAsked() {
        Intent start = new Intent(app, FullScreenAdHelperActivity.class).putExtra("tag", "inter");
        // With is_finish true at start, the screen is already finishing after setup.
        assertTrue(Robolectric.buildActivity(FullScreenAdHelperActivity.class, start.putExtra("is_finish", true)).setup().get().isFinishing());

        ActivityController<FullScreenAdHelperActivity> helper = Robolectric.buildActivity(FullScreenAdHelperActivity.class,
                new Intent(app, FullScreenAdHelperActivity.class)).setup();
        assertFalse(helper.get().isFinishing());
        helper.newIntent(new Intent().putExtra("is_finish", false));
        assertFalse(helper.get().isFinishing());
        // The broadcast is delivered only when the main looper runs, hence the idle before the
        // check.
        app.sendBroadcast(new Intent("com.prilaren.intent.ACTION_FINISH"));
        idle();
        assertTrue(helper.get().isFinishing());

        ActivityController<FullScreenAdHelperActivity> redelivered = Robolectric.buildActivity(FullScreenAdHelperActivity.class,
                new Intent(app, FullScreenAdHelperActivity.class)).setup();
        redelivered.newIntent(new Intent().putExtra("is_finish", true));
        assertTrue(redelivered.get().isFinishing());

        long before = finishReceivers();
        redelivered.destroy();
        // Destroying the screen unregisters its receiver, leaving one fewer than before.
        assertEquals(before - 1, finishReceivers());
    }

    @Test
    public void nativeInterstitialShowsTheAdAndSkipsAfterTheCountdown() {
        List<String> calls = new ArrayList<>();
        View adView = new View(app);
        // The instance is static and must be set before the activity is built, since setup already
        // places its view.
        OxNativeInterstitialActivity.setAdInstance(new AdObject() {
            @Override
            public View buildAdView(Activity activity) {
                return adView;
            }

            @Override
            public View getAdView() {
                return adView;
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }

            @Override
            public void destroy() {
                calls.add("destroyed");
            }
        });
        ActivityController<OxNativeInterstitialActivity> screen = Robolectric.buildActivity(OxNativeInterstitialActivity.class).setup();
        FrameLayout container = screen.get().findViewById(res.AdSettings.nativeInterstitialContainer);
        assertSame(adView, container.getChildAt(0));
        // The countdown is added after the ad view, so it sits on top at index 1.
        CountdownView skip = (CountdownView) container.getChildAt(1);

        // the full count shows first, for a whole second
        assertEquals(5, skip.remainingSeconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, skip.remainingSeconds);
        // At 4.5 s the count has not run out and the click is ignored; one more second, 5.5 s in
        // all, and the click finishes the screen.
        idleFor(4);
        skip.performClick();
        assertFalse(screen.get().isFinishing());
        idleFor(1);
        skip.performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Destroy closes the ad before destroying it, then clears the static instance.
        assertEquals(List.of("closed", "destroyed"), calls);
        assertNull(OxNativeInterstitialActivity.adInstance);
    }
}
