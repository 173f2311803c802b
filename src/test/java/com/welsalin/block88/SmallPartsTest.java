/*
 * Unit tests for small helpers of the ads and analytics code: Yandex-to-GMA error and event
 * forwarding, parsers, kotlinx JSON serializers, ThinkingData storage, and a long test of assorted
 * utilities. The tests share no state except the Robolectric application context. The utilities
 * test also changes the JVM default time zone and restores it in a finally block so later tests
 * keep the original zone. Counts of logged events come from the AppHarness helpers.
 */
package com.welsalin.block88;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.rewarded.Reward;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import ad.cache.AdIdCoroutineKt;
import ad.cache.AdUtilsKt;
import ad.cache.CopyOnWriteListSerializer;
import ad.cache.GamParameters;
import ad.cache.GamParametersSerializer;
import ad.cache.JsonConfigurer;
import ad.cache.LessThanThreshold;
import ad.cache.ListFactory;
import ad.cache.PreferencesCorruptionHandler;
import ad.cache.SettingsBlock;
import ad.cache.StaleEntryFilter;
import ads.helpers.RatioNotifier;
import ads.mediation.AdErrorMapper;
import ads.mediation.AdMobNetworkInfo;
import ads.mediation.AdRequestErrorMapper;
import ads.mediation.ServerParametersParser;
import ads.mediation.VersionParser;
import ads.mediation.rewarded.RewardedAdEventForwarder;
import app.ads3.AdConfigReader;
import app.ads3.AdFactory;
import app.ads3.AdFlowCloser;
import app.ads3.AdSizeResolver;
import app.ads3.AppLovinBannerHolder;
import app.ads3.FullScreenLauncher;
import app.ads3.DateAndArrayUtils;
import app.ads3.InstallTimeUtils;
import app.ads3.ReflectionUtils;
import app.ads3.ThreadHub;
import app.ads3.UiThreadRunner;
import app.ads4.AdsManager;
import app.common.FirebaseAnalyticsAdapter;
import cn.thinkingdata.analytics.persistence.StorageManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import serializers.HashUtils;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    /**
     * The application context Robolectric provides for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void yandexErrorsRewardsAndEventsReachGma() throws JSONException {
        AdErrorMapper errors = new AdErrorMapper();
        // Yandex error codes map to GMA codes by value: 3 gives 2, 5 gives 0 and 4 gives 3, while
        // a null error gives 1. The code is read through a field by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(errors.toAdError(new AdRequestError(3, "network")), "code"));
        assertEquals(0, (int) ReflectionHelpers.getField(errors.toAdError(new AdRequestError(5, "internal")), "code"));
        assertEquals(3, (int) ReflectionHelpers.getField(errors.toAdError(new AdRequestError(4, "no fill")), "code"));
        assertEquals(1, (int) ReflectionHelpers.getField(errors.toAdError(null), "code"));
        // An error made from a message alone carries code 1.
        assertEquals(1, AdRequestErrorMapper.getErrorCode(AdRequestErrorMapper.createRequestError("bad request")));

        MediationTest.Gma gma = new MediationTest.Gma();
        // Forwards Yandex rewarded callbacks to the recording Gma object, with the mapper used to
        // convert errors.
        RewardedAdEventForwarder forwarder = new RewardedAdEventForwarder(gma, errors);
        forwarder.onAdShown();
        forwarder.onAdImpression(() -> "{}");
        forwarder.onAdClicked();
        forwarder.onRewarded(new Reward() {
            @Override
            public int getAmount() {
                return 5;
            }

            @Override
            public String getType() {
                return "gems";
            }
        });
        forwarder.onAdFailedToShow(new com.yandex.mobile.ads.common.AdError("expired"));
        forwarder.onAdDismissed();
        // A single onAdShown yields two GMA events, open and start. The reward is recorded by its
        // amount of 5 only, not its type.
        assertEquals(Arrays.asList("open", "start", "impression", "click", "reward 5", "show failed", "close"), gma.events);

        Bundle server = new Bundle();
        server.putString("parameter", "{\"adUnitId\":\"R-M-1\"}");
        // The server Bundle holds a JSON string under parameter, and its adUnitId is read back
        // from the parsed parameters.
        assertEquals("R-M-1", ServerParametersParser.parse(server).parameters.getString("adUnitId"));
        // A Bundle without parameter makes parsing throw rather than return empty parameters.
        assertThrows(JSONException.class, () -> ServerParametersParser.parse(new Bundle()));
        assertEquals("7.18.1", VersionParser.parseVersion("7.18.1").toString());
        // A part that is not a number becomes 0, while a version with only two parts gives 0.0.0
        // as a whole.
        assertEquals("7.0.1", VersionParser.parseVersion("7.x.1").toString());
        assertEquals("0.0.0", VersionParser.parseVersion("7.18").toString());
        assertEquals("23.2.0", AdMobNetworkInfo.getNetworkInfo().get("adapter_network_sdk_version"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonIsWrittenAndReadBack() {
        // The Json instance starts from Json.Default and applies JsonConfigurer. Kotlin's builder
        // lambda must return Unit when written in Java.
        Json json = JsonKt.Json(Json.Default, builder -> {
            JsonConfigurer.INSTANCE.invoke(builder);
            return kotlin.Unit.INSTANCE;
        });
        // The unknown key must be ignored for decoding to succeed. With only a given, the mask
        // reads 1 and b stays null.
        GamParameters read = json.decodeFromString(GamParametersSerializer.INSTANCE, "{\"a\":true,\"unknown\":1}");
        assertEquals(Boolean.TRUE, read.getA());
        assertNull(read.getB());
        assertEquals(1, read.getMask());
        // Encoding writes a null b explicitly, while the next line shows that fields equal to
        // false are left out, giving {}.
        assertEquals("{\"a\":true,\"b\":null}", json.encodeToString(GamParametersSerializer.INSTANCE, new GamParameters(3, true, null)));
        assertEquals("{}", json.encodeToString(GamParametersSerializer.INSTANCE, new GamParameters(3, false, false)));

        // Java form of Kotlin's String.serializer(), taken from the String companion object.
        CopyOnWriteListSerializer<String> lists = new CopyOnWriteListSerializer<>(BuiltinSerializersKt.serializer(kotlin.jvm.internal.StringCompanionObject.INSTANCE));
        SettingsBlock<Object> block = ListFactory.fromList(Arrays.asList("a", "b"));
        // The double cast turns SettingsBlock<Object> into SettingsBlock<String>, since generics
        // are invariant. That unchecked cast is why the method suppresses warnings.
        String text = json.encodeToString(lists, (SettingsBlock<String>) (SettingsBlock<?>) block);
        assertEquals("[\"a\",\"b\"]", text);
        // The unquoted items must be accepted, and the decoded list must be a
        // CopyOnWriteArrayList.
        SettingsBlock<String> back = json.decodeFromString(lists, "[a,b]");
        assertTrue(back.getItems() instanceof CopyOnWriteArrayList);
        assertEquals(Arrays.asList("a", "b"), back.getItems());
    }

    @Test
    public void thinkingDataStorageKeepsItsValue() {
        StorageManager storage = StorageManager.getInstance(app);
        // The value is saved under numbered key 5 through the shared instance and then read by a
        // separately constructed manager.
        storage.storage.save(5, "distinct-42");
        assertEquals("distinct-42", new StorageManager(app).getStored());
        storage.clearStored();
        // After clearStored, the stored value reads back as an empty string, not null.
        assertEquals("", storage.getStored());
    }

    /**
     * No body: the launch and finish calls below use the FullScreenLauncher interface's default
     * methods.
     */
    static class Launcher implements FullScreenLauncher {
    }

    @Test
    public void utilities() throws Exception {
        AdsManager.getInstance().setAdapter(new FirebaseAnalyticsAdapter(app));
        // Sets the install time to 3 × 24 × 3600 × 1000 = 259,200,000 ms before now. The long
        // literal makes the product a long.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        assertEquals(3, InstallTimeUtils.getNaturalInstallDays(app));
        // A null context gives 0 days and logs one install-day error event.
        assertEquals(0, InstallTimeUtils.getNaturalInstallDays(null));
        assertEquals(1, logged("FA", "event adsdk_install_day_error"));
        // whole days across a change to summer time: the zone whose last change was one
        TimeZone zone = TimeZone.getDefault();
        try {
            // Keeps the first zone whose latest clock change skipped time forward. One of these
            // two zones always qualifies, since their spring changes fall in opposite halves of
            // the year. findFirst().get() would throw if neither did.
            ZoneId summer = Stream.of("America/New_York", "Australia/Sydney").map(ZoneId::of)
                    .filter(id -> id.getRules().previousTransition(Instant.now()).isGap()).findFirst().get();
            TimeZone.setDefault(TimeZone.getTimeZone(summer));
            // Install time is two days before that change, so the span contains a 23-hour day. The
            // expected value is the count of calendar dates in that zone.
            Instant installed = summer.getRules().previousTransition(Instant.now()).getInstant().minus(Duration.ofDays(2));
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed.toEpochMilli();
            assertEquals(ChronoUnit.DAYS.between(installed.atZone(summer).toLocalDate(), LocalDate.now(summer)),
                    InstallTimeUtils.getNaturalInstallDays(app));
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // Noon to noon across New York's spring change is only 47 hours, yet it counts as 2
            // days, so daysBetween counts calendar days rather than 24-hour blocks.
            assertEquals(2, DateAndArrayUtils.daysBetween(Instant.parse("2026-03-07T17:00:00Z").toEpochMilli(), Instant.parse("2026-03-09T16:00:00Z").toEpochMilli()));
        } finally {
            // Restores the default zone even if an assertion failed, so other tests keep the
            // original zone.
            TimeZone.setDefault(zone);
        }
        // A new analytics event must carry no null parameter values.
        assertFalse(new FirebaseAnalyticsAdapter(app).newEvent().getParameters().containsValue(null));

        // valueOf(int) is called through reflection with 7 and gives "7"; on the next line, length
        // on "abc" gives 3.
        assertEquals("7", ReflectionUtils.callStaticMethodWithArgs(String.class, "valueOf", new Class<?>[]{int.class}, new Object[]{7}));
        assertEquals(3, ReflectionUtils.callMethod("abc", "length", new Class<?>[0], new Object[0]));
        // A missing method gives null rather than an exception.
        assertNull(ReflectionUtils.findDeclaredMethod(String.class, "noSuchMethod", new Class<?>[0]));

        List<String> ran = new ArrayList<>();
        new UiThreadRunner().runOnUi(() -> ran.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
        // Posted from the io thread, so the runnable has to reach the main thread before it runs.
        ThreadHub.getInstance().getIoHandler().post(() -> new UiThreadRunner().runOnUi(() -> ran.add("from io")));
        // Sleeps and idles the main looper up to 400 times at 5 ms, about 2 s, until both
        // runnables have run.
        for (int i = 0; i < 400 && ran.size() < 2; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(Arrays.asList("main", "from io"), ran);
        // combineHash gives (hash of "slot" + 3) × 31.
        assertEquals(("slot".hashCode() + 3) * 31, HashUtils.combineHash("slot", 3, 31));

        // For a 320x100 request, BANNER (320x50) is chosen over MEDIUM_RECTANGLE (300x250).
        AdSize banner = new AdSizeResolver().findClosestAdSize(app, new AdSize(320, 100), Arrays.asList(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER));
        assertSame(AdSize.BANNER, banner);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("inter_cap", "4"));
        // The remote-config default is the string "4" and is read back as int 4. The missing key
        // on the next line falls back to 2.5.
        assertEquals(4, AdConfigReader.getInstance().getInt("inter_cap", 1));
        assertEquals(2.5, AdConfigReader.getInstance().getDouble("missing", 2.5), 0);

        AppLovinBannerHolder holder = new AdFactory().createAdView(AppLovinSdk.getInstance(app), AppLovinAdSize.BANNER, AdSize.BANNER, app);
        FrameLayout container = holder.getContainer();
        // The holder's container is sized to the banner's width in pixels.
        assertEquals(AdSize.BANNER.getWidthInPixels(app), container.getLayoutParams().width);
        List<String> shown = new ArrayList<>();
        holder.setDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                shown.add("displayed");
            }

            @Override
            public void adHidden(AppLovinAd ad) {
            }
        });
        holder.setClickListener(ad -> shown.add("clicked"));
        // Rendering triggers the display listener, and a click on the container's first child
        // reaches the click listener, giving the order displayed, clicked.
        holder.renderAd(new AppLovinAd() { });
        ((AppLovinAdView) container.getChildAt(0)).performClick();
        assertEquals(Arrays.asList("displayed", "clicked"), shown);
        assertEquals("zone", new AdFactory().createIncentivizedForZone("zone", AppLovinSdk.getInstance(app)).getZoneId());

        Launcher launcher = new Launcher();
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Starts FullScreenAdHelperActivity from the game activity, with the tag passed as the
        // string extra tag.
        launcher.launchFullScreenHelper(game, "inter");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FullScreenAdHelperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("inter", started.getStringExtra("tag"));
        launcher.finishFullScreenHelper(app, "inter");
        // Index 0 works because no other broadcast is sent earlier in this test.
        assertEquals("com.prilaren.intent.ACTION_FINISH", shadowOf((Application) app).getBroadcastIntents().get(0).getAction());

        // After the ad flow starts, the two activities created and destroyed below give two record
        // events.
        AdFlowCloser.getInstance().startAdFlow((Application) app);
        Robolectric.buildActivity(android.app.Activity.class).setup().destroy();
        Robolectric.buildActivity(FullScreenAdHelperActivity.class).setup().destroy();
        assertEquals(2, logged("FA", "event adsdk_activity_record"));

        List<Double> ratios = new ArrayList<>();
        // 1 of 4 is passed on as 0.25.
        RatioNotifier.notifyRatio(1, 4, ratios::add);
        assertEquals(Collections.singletonList(0.25), ratios);

        // Calls the suspend function getAdId from Java through runBlocking. The expected length of
        // 36 is that of a UUID in its usual text form.
        String adId = (String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> AdIdCoroutineKt.getAdId(app, continuation));
        assertEquals(36, adId.length());
        Map<String, String> query = new LinkedHashMap<>();
        query.put("a b", "1&2");
        // Spaces become +, & becomes %26, and ? joins the query to the URL.
        assertEquals("https://x?a+b=1%262", AdUtilsKt.appendQuery("https://x", query));
        // The first part of the pair is the leading 16 characters; the remaining XY is not part of
        // it.
        assertEquals("0123456789abcdef", AdUtilsKt.splitTokenPair("0123456789abcdefXY").getFirst());
        // The parameter is taken from Credentials of the adapter response; text that is not JSON
        // gives null.
        assertEquals("p=1", AdUtilsKt.extractGamParameter("{\"Adapter Responses\":[{\"Ad Source Name\":\"Crackle\",\"Credentials\":{\"class_name\":\"abc\",\"parameter\":\"p=1\"}}]}"));
        assertNull(AdUtilsKt.extractGamParameter("not json"));
        // A date long past is not within 3 days.
        assertFalse(AdUtilsKt.isDateWithinDays("01-01-2000", 3));

        // A key equal to the bound counts as stale, while the threshold check on the next line is
        // strict: 10 is not less than 10.
        assertTrue(new StaleEntryFilter(10).invoke(new java.util.AbstractMap.SimpleEntry<>(10L, true)));
        assertFalse(new LessThanThreshold(10).invoke(10L));
        // A corruption error is answered with empty preferences.
        assertTrue(PreferencesCorruptionHandler.INSTANCE.invoke(new androidx.datastore.core.CorruptionException("bad", null)).asMap().isEmpty());
    }
}
