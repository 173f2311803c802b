/*
 * Robolectric tests that start the game and read the ad SDK's behaviour from log lines, shared
 * preferences and singletons. They cover the platform choice between MAX and AdMob, settings made
 * before or after start, user-value segments and duration periods, network listeners, load
 * restrictions, keywords and user properties, and APS bids. State is put in place before the game
 * starts, as shared preferences or remote config defaults, so start-up reads it.
 */
package com.welsalin.block88;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads2.AdCallback;
import ads2.ApsAdManager;
import ads2.KeywordsManager;
import app.ads3.AdLog;
import app.ads3.AdRestrictManager;
import app.ads3.ConnectivityMonitor2;
import app.ads3.DurationValueManager;
import app.ads3.ErrorReporter;
import app.ads3.MediationSwitchPrefs;
import app.ads4.AdsManager;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private AppActivity startGame() {
        return launch(new Intent(app, AppActivity.class)).get();
    }

    /**
     * Takes key, value pairs and sets them as remote config defaults, which the config's getters
     * return while nothing is fetched; an odd count fails on the last key.
     */
    private static void remoteConfig(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    @Test
    public void theAdSdkStartsOnMaxAfterTheRemoteConfig() {
        startGame();
        // With nothing kept, mediation type 0 is chosen and MAX initializes once.
        assertEquals(0, MediationSwitchPrefs.getMediationType(app));
        assertEquals(1, logged("AppLovinSdk", "initialize key=block88-max-sdk-key provider=max"));
        assertEquals(1, logged("AdSdkInitializer2", "ad SDK ready"));
        assertEquals(1, logged("Pangle", "init block88-pangle-app consent 1"));
        assertEquals(1, logged("APS", "registered block88-aps-app"));
        assertTrue(AdsManager.getInstance().isReady());

        // A setCallback after start does not start the SDK again: the initialize line is still
        // there once.
        AdsManager.getInstance().setCallback(app, null);
        idle();
        assertEquals(1, logged("AppLovinSdk", "initialize key=block88-max-sdk-key provider=max"));
        // A platform number of 2 is refused.
        assertThrows(IllegalArgumentException.class, () -> AdsManager.getInstance().initPlatform(app, 2, null));
    }

    @Test
    public void theAdSdkStartsOnAdMobWhenThatIsTheKeptPlatform() {
        // The kept type 1 is written before start, so MAX never initializes and the AdMob path
        // logs its completion instead.
        MediationSwitchPrefs.setMediationType(app, 1);
        startGame();
        assertEquals(0, logged("AppLovinSdk", "initialize"));
        assertTrue(logged("AdSdkInitializer2", "ad SDK ready") > 0);
        assertEquals(1, logged("OxAdSdk", "OxAdSdk 1.0.0 (AdMob) initialization completed."));
    }

    @Test
    public void consentOptOutLevelAndMuteReachTheDelegate() {
        AdsManager ads = AdsManager.getInstance();
        // Called before start, so the test checks that a setting made before any platform exists
        // is kept and applied once one starts.
        ads.setGdprConsent(app, true);  // before a platform is chosen
        AppActivity game = startGame();
        ads.setDataOptOut(false, app);
        ads.setLogLevel(app, 31);
        ads.showAd(game);
        assertEquals(1, logged("AppLovinSdk", "muted true"));
        assertEquals(1, logged("AppLovinSdk", "user consent false"));
        assertTrue(KeywordsManager.getInstance().deepUser);
        assertTrue(AdLog.enabled);
        assertEquals(1, logged("AppLovinSdk", "mediation debugger shown"));

        // the other platform gets the kept setting
        ads.initPlatform(app, 1, null);
        idle();
        ads.showAd(game);
        assertEquals(1, logged("Ads", "app muted true"));
        assertEquals(1, logged("Ads", "ad inspector opened"));
    }

    @Test
    public void segmentsFollowTheStrategyAndDefaults() {
        // A stored order strategy and target segment 7; the initialize line then lists 120=[7, 5],
        // the stored segment ahead of 5, beside 100=[100].
        app.getSharedPreferences("ox_user_value_key_values", Context.MODE_PRIVATE).edit()
                .putString("uv_order", "quantity").putInt("inter_unituv_target_segment", 7).commit();
        startGame();
        assertEquals(1, logged("AppLovinSdk", "initialize key=block88-max-sdk-key provider=max segments=[100=[100], 120=[7, 5]]"));

        // a duration that is no list of periods is reported
        DurationValueManager duration = new DurationValueManager();
        // The second period "x" is no number, so the check fails and an adsdk_user_value_error
        // event is logged.
        assertFalse(duration.checkPeriods(3, "0,x"));
        assertEquals(1, logged("FA", "event adsdk_user_value_error"));
    }

    @Test
    public void durationPeriods() {
        DurationValueManager duration = new DurationValueManager();
        assertTrue(duration.checkPeriods(14, "7"));
        assertEquals(14, duration.targetDurationPeriod);
        assertFalse(duration.checkPeriods(2, "3,7,14"));
        assertEquals(0, duration.periodValue);
        assertTrue(duration.checkPeriods(7, "3,7,14"));
        assertEquals(14, duration.periodValue);
        assertTrue(duration.checkPeriods(21, "3,7,14"));
        assertEquals(14, duration.periodValue);
        assertFalse(duration.checkPeriods(5, "3,7,14"));
        assertEquals(7, duration.targetDurationPeriod);
    }

    @Test
    public void networkChangesReachTheListeners() {
        startGame();
        List<Boolean> heard = new ArrayList<>();
        ConnectivityMonitor2.getInstance().addListener(heard::add);
        // Two no-connectivity broadcasts, then one with connectivity: the listener hears false
        // once and true once, so a repeated state is not passed on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle();
        assertEquals(Arrays.asList(false, true), heard);
    }

    @Test
    public void restrictionsAreKeptAndReadBack() {
        // A restriction saved locally is logged at start, while the remote config one is only held
        // as pending.
        app.getSharedPreferences("ox_ad_restrict", Context.MODE_PRIVATE).edit().putString("restrict", "{\"models\":[\"x\"]}").commit();
        AdLog.enabled = true;
        remoteConfig("Ox_Restrict", "{\"cpu\":2}");
        startGame();
        assertEquals(1, logged("OxAdSdk", "AdRestrict Local : {\"models\":[\"x\"]}"));
        assertEquals("{\"cpu\":2}", AdRestrictManager.getInstance().pendingRestrict);

        // Each reset passes the pending remote value on, and ErrorReporter reads it back as text
        // even when it is not JSON; neither value restricts inter loads or shows.
        AdsManager.getInstance().reset();
        assertEquals("{\"cpu\":2}", ErrorReporter.getInstance().read());
        remoteConfig("Ox_Restrict", "not json");
        AdsManager.getInstance().reset();
        assertEquals("not json", ErrorReporter.getInstance().read());
        assertFalse(AdRestrictManager.getInstance().isLoadRestricted("inter"));
        assertFalse(AdRestrictManager.getInstance().isShowRestricted("inter"));
    }

    @Test
    public void keywordsAndUserProperties() {
        app.getSharedPreferences("ox_ad_ltv", Context.MODE_PRIVATE).edit().putFloat("total_ltv", 1f).commit();
        app.getSharedPreferences("ox_attribution", Context.MODE_PRIVATE).edit()
                .putString("channel", "fb").putString("campaign", "spring sale").putString("adjust_id", "adj1").commit();
        // what an earlier start today saved
        app.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE).edit()
                .putString("keywords_json", "{\"daily_level\":2,\"deep_user\":true}")
                .putLong("last_load_timestamp", System.currentTimeMillis() / 86400000L).commit();
        // The saved stamp is today's day number (milliseconds divided by 86400000), so start-up
        // keeps the saved daily level and deep user flag as today's.
        startGame();
        // Keyword flags 4, 8, 16 and 32 are set together (60); the list then holds the remote
        // keyword followed by four derived ones.
        remoteConfig("Ox_Keywords", "5:3", "Ox_Keyword_Flags", 4 | 8 | 16 | 32);
        KeywordsManager keywords = KeywordsManager.getInstance();
        assertEquals(Arrays.asList("5:3", "101:2", "102:1", "103:1", "104:2"), keywords.getKeywords());
        assertTrue(app.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE)
                .getString("keywords_json", "").contains("\"daily_level\":2,\"deep_user\":true"));
        // The space in the saved campaign becomes an underscore.
        assertEquals("spring_sale", keywords.getSafeCampaign());
        keywords.reportAdjustId();
        keywords.setLtAdValue("1.0");
        assertEquals(1, logged("FA", "user property adjust_id=adj1"));
        assertEquals(1, logged("FA", "user property lt_ad_value=1.0"));

        // Raising the medium LTV to 3, above the stored 1, drops the last keyword, 104:2.
        remoteConfig("Ox_Medium_Ltv", 3);
        assertEquals(Arrays.asList("5:3", "101:2", "102:1", "103:1"), keywords.getKeywords());
    }

    @Test
    public void apsBidsReachTheirCallbacks() {
        startGame();
        List<Object> results = new ArrayList<>();
        AdCallback callback = new AdCallback() {
            @Override
            public void onFailure(Object error) {
                results.add(error);
            }

            @Override
            public void onSuccess(Object ad) {
                results.add(ad);
            }
        };
        assertTrue(ApsAdManager.getInstance().shouldLoadInterstitial(app));
        ApsAdManager.getInstance().loadInterstitialAd(app, callback);
        ApsAdManager.getInstance().loadBannerAd(app, callback);
        // Idle lets both bid callbacks run: the interstitial one gets a response for its slot, the
        // banner one an AdError.
        idle();
        assertEquals("block88-aps-interstitial", ((DTBAdResponse) results.get(0)).getDTBAds().get(0).getSlotUUID());
        assertTrue(results.get(1) instanceof AdError);
    }

    @Test
    public void apsStaysOffWithoutAnAppId() {
        // With the aps.appid meta-data removed before start, APS stays off without logging an
        // internal error and declines interstitial loads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("aps.appid");
        AdLog.enabled = true;
        startGame();
        assertEquals(0, ShadowLog.getLogsForTag("OxAdSdk").stream().filter(item -> item.msg.contains("Internal error in ApsAdManager")).count());
        assertFalse(ApsAdManager.getInstance().shouldLoadInterstitial(app));
    }
}
