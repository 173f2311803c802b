/*
 * Robolectric tests of the app open ad, checked by counting request and analytics log lines. The
 * ad loads and shows over start-up, and shows again on a resume after a long enough stop. A failed
 * load is retried three times, and nothing loads when ads are removed.
 */
package com.welsalin.block88;

import android.content.Intent;

import com.teltano.ad.AdMobAppOpenAd;
import com.teltano.sugar.Sugar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    private static final String REQUEST = "app open ad request ca-app-pub-0000000000000000/0000000000";

    private ActivityController<AppActivity> launch() {
        return AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    @Test
    public void showsOverTheLoadingScreenThenOnResumeAfterAStop() throws InterruptedException {
        ActivityController<AppActivity> game = launch();
        assertEquals(1, logged("Ads", REQUEST));
        assertEquals(1, logged("FA", "event Ad_open_show"));
        assertEquals(1, logged("FA", "event Ad_open_showing"));
        assertEquals(1, logged("FA", "event Ad_open_request"));

        // Five seconds let the shown ad close, which starts a second request.
        idleFor(5);  // the ad closes and the next one loads
        assertEquals(2, logged("Ads", REQUEST));

        game.pause().stop();
        idleFor(1);
        Thread.sleep(3100);  // the ad's clock is the wall clock
        // After the 3.1 s stop the resume shows an ad; the stop below lasts only a second and
        // shows none.
        game.restart().resume();
        idle();
        assertEquals(2, logged("FA", "event Ad_open_request"));
        assertEquals(2, logged("FA", "event Ad_open_show"));

        game.pause().stop();
        idleFor(1);
        game.restart().resume();
        idle();
        assertEquals(2, logged("FA", "event Ad_open_request"));
    }

    @Test
    public void aFailedLoadIsRetriedThreeTimes() {
        launch();
        new AdMobAppOpenAd(RuntimeEnvironment.getApplication(), "bad-unit");
        // Within 120 s the bad unit is requested four times: the first load and three retries.
        idleFor(120);
        assertEquals(4, logged("Ads", "app open ad request bad-unit"));
    }

    @Test
    public void nothingLoadsWhileAdsAreRemoved() {
        // Setting the static flag before launch keeps every app open request away, counted by
        // prefix.
        ReflectionHelpers.setStaticField(Sugar.class, "adsRemoved", true);
        launch();
        idleFor(10);
        assertEquals(0, logged("Ads", "app open ad request"));
    }
}
