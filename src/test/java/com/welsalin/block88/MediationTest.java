/*
 * Drives the Smaato native and rewarded adapters, and the app's AdmobMediationAdapter, through the
 * same interfaces the Google Mobile Ads SDK uses. Each load passes a one-entry server Bundle and a
 * Gma recorder; once the looper has run, the test checks the recorded event order, error codes,
 * headlines and version strings. A successful load hands the recorder back as the per-ad callback,
 * so load, impression, click and reward events for one ad land in one list.
 */
package com.welsalin.block88;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.smaato.sdk.adapters.admob.nativead.SMAAdMobSmaatoNativeAdapter;
import com.smaato.sdk.adapters.admob.rewarded.SMAAdMobRewardedVideoAd;
import com.smaato.sdk.adapters.admob.rewarded.SMAAdMobSmaatoRewardedVideoAdapter;
import com.smaato.sdk.rewarded.RewardedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads3.AdmobMediationAdapter;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;

/** The mediation plug-ins, driven as GMA drives them. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * Shaped like an AdMob ad unit ID; passed as sdkKey, and the banner test checks that it
     * reaches the AdView.
     */
    private static final String AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    private final Context app = RuntimeEnvironment.getApplication();

    /** GMA's side: what the plug-in reports, in order. */
    @SuppressWarnings("rawtypes")
    static class Gma implements MediationAdLoadCallback, MediationBannerAdCallback, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, MediationNativeAdCallback {
        /**
         * Events in the order the adapter reported them, such as "loaded", "impression" and
         * "click".
         */
        final List<String> events = new ArrayList<>();
        /**
         * The object handed to onSuccess; tests cast it to the format they loaded.
         */
        Object ad;
        /**
         * Integer.MIN_VALUE means no failure was seen, distinguishing it from the real codes
         * asserted below (-1, 0, 1 and 2).
         */
        int errorCode = Integer.MIN_VALUE;

        /**
         * Returning this makes the recorder also the ad's event callback, so later events join the
         * same list.
         */
        @Override public Object onSuccess(Object ad) { this.ad = ad; events.add("loaded"); return this; }
        /**
         * The error's code is read from its private field named code.
         */
        @Override public void onFailure(AdError error) { errorCode = ReflectionHelpers.getField(error, "code"); events.add("failed"); }
        @Override public void reportAdImpression() { events.add("impression"); }
        @Override public void reportAdClicked() { events.add("click"); }
        @Override public void onAdOpened() { events.add("open"); }
        @Override public void onAdClosed() { events.add("close"); }
        @Override public void onAdFailedToShow(AdError error) { events.add("show failed"); }
        @Override public void onVideoStart() { events.add("start"); }
        @Override public void onVideoComplete() { events.add("complete"); }
        @Override public void onUserEarnedReward(RewardItem reward) { events.add("reward " + reward.getAmount()); }
    }

    /**
     * The adapters read a single server parameter: "parameter" for Smaato and "sdkKey" for
     * AdmobMediationAdapter.
     */
    private static Bundle server(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void smaatoNativeThroughGma() {
        SMAAdMobSmaatoNativeAdapter adapter = new SMAAdMobSmaatoNativeAdapter();
        Gma gma = new Gma();
        // The ad space id shows up in the headline "Test ad 130626424", and publisher_v2 shows up
        // in the Smaato init log line.
        Bundle params = server("parameter", "adSpaceId=130626424&publisher_v2=1100042525");
        adapter.loadNativeAd(new MediationNativeAdConfiguration(app, params, false), gma);
        // A second load with the same parameters must not initialize Smaato again; the init line
        // is expected exactly once.
        adapter.loadNativeAd(new MediationNativeAdConfiguration(app, params, false), new Gma());
        idle();
        assertEquals(1, logged("Smaato", "init 1100042525 log ERROR"));
        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) gma.ad;
        assertEquals("Test ad 130626424", mapper.getHeadline());
        View headline = new View(app);
        // Registering the headline view is what makes it clickable; after the idle, a click adds
        // "click" after "impression".
        mapper.trackViews(new View(app), Collections.singletonMap("headline", headline), Collections.emptyMap());
        idle();
        headline.performClick();
        assertEquals(List.of("loaded", "impression", "click"), gma.events);

        Gma rejected = new Gma();
        // A non-numeric ad space id fails with code 1 once the looper runs.
        adapter.loadNativeAd(new MediationNativeAdConfiguration(app, server("parameter", "adSpaceId=abc"), false), rejected);
        idle();
        assertEquals(1, rejected.errorCode);
        Gma noSpace = new Gma();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(app, server("parameter", "publisher_v2=1100042525"), false), noSpace);
        // Without an ad space id the failure is reported synchronously, before any idle.
        assertEquals(List.of("failed"), noSpace.events);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void smaatoRewardedThroughGma() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gma gma = new Gma();
        new SMAAdMobSmaatoRewardedVideoAdapter().loadRewardedAd(
                new MediationRewardedAdConfiguration(app, server("parameter", "adSpaceId=130626426&publisher_v2=1100042525"), true), gma);
        // The load result may come from another thread, so this polls up to 400 rounds of idle
        // plus a 5 ms sleep, leaving early once an ad arrives. If none arrives, the cast below
        // fails on null.
        for (int i = 0; i < 400 && gma.ad == null; i++) {
            idle();
            Thread.sleep(5);
        }
        ((MediationRewardedAd) gma.ad).showAd(activity);
        // idleFor runs the looper further so that the whole playback sequence, through close, is
        // reported.
        idleFor(5);
        assertEquals(List.of("loaded", "impression", "open", "start", "complete", "reward 1", "close"), gma.events);
        Gma rejected = new Gma();
        new SMAAdMobSmaatoRewardedVideoAdapter().loadRewardedAd(
                new MediationRewardedAdConfiguration(app, server("parameter", "adSpaceId=rw-1&publisher_v2=1100042525"), true), rejected);
        idle();
        assertEquals(List.of("failed"), rejected.events);
        assertEquals(1, rejected.errorCode);

        // what the Smaato SDK reports later on a loaded ad
        SMAAdMobRewardedVideoAd ad = new SMAAdMobRewardedVideoAd();
        Gma later = new Gma();
        ad.loadAd("130626426", later);
        ad.onAdClicked(null);
        ad.onAdTTLExpired(null);
        assertEquals(0, later.errorCode);
        ad.onAdError(null, RewardedError.NETWORK_ERROR);
        assertEquals(2, later.errorCode);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void admobFormatsThroughTheMediationAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobMediationAdapter adapter = new AdmobMediationAdapter();
        Gma noKey = new Gma();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(app, new Bundle(), false, AdSize.BANNER), noKey);
        // A bundle without sdkKey fails synchronously with code -1.
        assertEquals(-1, noKey.errorCode);

        Gma banner = new Gma();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(app, server("sdkKey", AD_UNIT), false, AdSize.BANNER), banner);
        idle();
        AdView view = (AdView) ((MediationBannerAd) banner.ad).getView();
        assertEquals(AD_UNIT, view.getAdUnitId());
        view.performClick();
        // The banner reports its impression on load, and a click on the returned view adds
        // "click".
        assertEquals(List.of("loaded", "impression", "click"), banner.events);

        Gma interstitial = new Gma();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(app, server("sdkKey", AD_UNIT), false), interstitial);
        idle();
        ((MediationInterstitialAd) interstitial.ad).showAd(activity);
        idle();
        // The adapter's wrapped InterstitialAd is read from its private field so that a user click
        // can be raised through its full-screen callback.
        InterstitialAd shown = ReflectionHelpers.getField(interstitial.ad, "interstitialAd");
        shown.getFullScreenContentCallback().onAdClicked();
        idleFor(5);
        // For interstitials, "open" comes before "impression", unlike the banner and native cases.
        assertEquals(List.of("loaded", "open", "impression", "click", "close"), interstitial.events);

        Gma rewarded = new Gma();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(app, server("sdkKey", AD_UNIT), false), rewarded);
        idle();
        ((MediationRewardedAd) rewarded.ad).showAd(activity);
        idleFor(5);
        assertEquals(List.of("loaded", "open", "impression", "reward 1", "close"), rewarded.events);

        Gma nativeAd = new Gma();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(app, server("sdkKey", AD_UNIT), false), nativeAd);
        idle();
        // Through this adapter the native headline is plain "Test ad", with no ad space id.
        assertEquals("Test ad", ((UnifiedNativeAdMapper) nativeAd.ad).getHeadline());
        assertEquals(List.of("loaded", "impression"), nativeAd.events);

        Gma badUnit = new Gma();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(app, server("sdkKey", "x"), false), badUnit);
        idle();
        // A malformed ad unit ("x") fails the rewarded load with code 1.
        assertEquals(1, badUnit.errorCode);
    }

    @Test
    public void adaptersReportTheirVersions() {
        // The Smaato native adapter and AdmobMediationAdapter's SDK version both report 23.2.0,
        // while the rewarded adapter's SDK version and AdmobMediationAdapter's own version report
        // 1.0.0.
        assertEquals("23.2.0", new SMAAdMobSmaatoNativeAdapter().getVersionInfo().toString());
        assertEquals("1.0.0", new SMAAdMobSmaatoRewardedVideoAdapter().getSDKVersionInfo().toString());
        assertEquals("1.0.0", new AdmobMediationAdapter().getVersionInfo().toString());
        assertEquals("23.2.0", new AdmobMediationAdapter().getSDKVersionInfo().toString());
    }
}
