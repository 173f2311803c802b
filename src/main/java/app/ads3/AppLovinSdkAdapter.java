/*
 * Wraps the AppLovin MAX SDK behind AdSdk as a lazily created singleton. setCallback builds an
 * initialization configuration from the manifest SDK key and a segment collection (app version,
 * numeric keyword pairs, user-value segments), then starts initialization. Its completion callback
 * disables caching for listed ad units, marks the adapter ready, maps the consent geography into
 * consentStatus and runs the queued listeners once. A listener passed after initialization has
 * finished is called at once instead of queued. The remaining overrides forward single settings to
 * the SDK.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ads.analytics.AdEventReporter;
import ads2.ApsAdManager;
import ads2.AppUtils;
import ads2.KeywordsManager;
import app.ads4.InitializationListener;
import common.BaseAdHelper;
import common.EventQueue;
import config.RemoteConfig;

import com.applovin.impl.sdk.j_2;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppLovinSdkAdapter implements AdSdk {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * adapter.
     */
    public static volatile AppLovinSdkAdapter instance;
    /**
     * Application context stored at the start of setCallback; getSdkKey, applyDisabledIds and
     * disableAdCache read it, so they need setCallback to have run first.
     */
    public Context context;
    /**
     * Written in the initialization completion callback and read by isReady; volatile makes that
     * write visible to other threads.
     */
    public volatile boolean initialized;
    public boolean cacheEnabled = false;
    /**
     * Set just before initialization starts; the completion callback reports the elapsed time
     * since this value.
     */
    public long initStartTime = 0;
    /**
     * Holds the consent geography state recorded when initialization completes; isGdprApplies
     * compares it with BaseAdHelper.APPLIES.
     */
    public final EventQueue consentStatus = new EventQueue();

    /**
     * Listeners waiting for initialization; the completion callback runs them and then clears the
     * list.
     */
    public final ArrayList<InitializationListener> initCallbacks = new ArrayList<>();

    /**
     * Reaches the SDK's private coreSdk field by reflection and, only when the field holds the
     * expected internal type, calls into it with false. A missing field or denied access is
     * rethrown unchecked.
     */
    public static void disableCoreSettings(Context context) {
        try {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            Field coreSdkField = sdk.getClass().getDeclaredField("coreSdk");
            coreSdkField.setAccessible(true);
            Object coreSdk = coreSdkField.get(sdk);
            if (coreSdk instanceof j_2) {
                ((j_2) coreSdk).D().a(false);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static AppLovinSdkAdapter getInstance() {
        if (instance == null) {
            synchronized (AppLovinSdkAdapter.class) {
                if (instance == null) {
                    instance = new AppLovinSdkAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public void setGdprConsent(Context context, boolean consent) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(consent);
    }

    @Override
    public void initWithKey(Context context, String userId) {
        // Sets userId as the SDK's user identifier; no initialization happens here.
        AppLovinSdk.getInstance(context).getSettings().setUserIdentifier(userId);
    }

    @Override
    public void setLogLevel(Context context, int level) {
        // Marks the user as a deep user once level reaches the remote threshold; a lower level
        // changes nothing, and the flag is never cleared here.
        if (level >= RemoteConfig.getDeepUserLevel()) {
            KeywordsManager.getInstance().setDeepUser(true);
        }
    }

    @Override
    public void setCallback(Context context, InitializationListener initializationListener) {
        this.context = context.getApplicationContext();
        if (isReady() && initializationListener != null) {
            initializationListener.onInitializationComplete();
            return;
        }
        initStartTime = System.currentTimeMillis();
        AdLog.infoWithTag("OxAdSdk", getSdkVersion() + " (MAX) is initializing...");
        // Reset so isReady reports false until this initialization completes.
        initialized = false;
        if (initializationListener != null) {
            initCallbacks.add(initializationListener);
        }
        String sdkKey = getSdkKey();
        // The key is checked after the listener is queued, so a missing key throws while that
        // listener stays in initCallbacks.
        if (TextUtils.isEmpty(sdkKey)) {
            throw new IllegalStateException("Max's Appkey is empty, please configure it in the AndroidManifest.xml");
        }

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(sdkKey, context)
                .setMediationProvider("max")
                .setSegmentCollection(buildSegments(context).build())
                .build();

        AppLovinSdk.getInstance(context).initialize(initConfig, sdkConfiguration -> {
            // Runs before initialized is set, so the cache-disabling extra parameters are in place
            // before any listener hears that the SDK is ready.
            applyDisabledIds();

            initialized = true;
            AdLog.infoWithTag("OxAdSdk", getSdkVersion() + " (MAX) initialization completed.");

            AppLovinSdkConfiguration.ConsentFlowUserGeography geography = sdkConfiguration.getConsentFlowUserGeography();
            AdLog.infoWithTag("OxAdSdk", "state: (MAX)" + geography);
            // Maps the SDK geography onto three states: GDPR becomes APPLIES, OTHER becomes
            // DOES_NOT_APPLY, and any other value, including unknown, becomes UNKNOWN.
            if (geography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                consentStatus.setState(BaseAdHelper.APPLIES);
            } else if (geography == AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER) {
                consentStatus.setState(BaseAdHelper.DOES_NOT_APPLY);
            } else {
                consentStatus.setState(BaseAdHelper.UNKNOWN);
            }

            for (InitializationListener callback : initCallbacks) {
                if (callback != null) {
                    callback.onInitializationComplete();
                }
            }
            // Cleared after the loop, so a later completion cannot call the same listener twice.
            initCallbacks.clear();
            ConsentManager.INSTANCE.preload(context);
            AdEventReporter.reportInitSdk(context, System.currentTimeMillis() - initStartTime, AppUtils.isWebViewInstalled(context));
        });

        // Only an Activity passed in starts the APS SDK; an application context skips that step.
        if (context instanceof Activity) {
            registerActivity((Activity) context);
        }
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void showAd(Activity activity) {
        // Opens the MAX mediation debugger rather than an ad.
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void setDataOptOut(boolean value, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(value);
    }

    public final String getSdkKey() {
        return AppUtils.getStringMetaData(context, "max.sdk.key");
    }

    /**
     * The builder is returned even after a failure. Segment key 100 gets the app version number;
     * when that is -1 it gets the version code, or 1 when the code is -1 or above 32000. Example:
     * number -1 and code 40000 give segment 100 = [1], while number -1 and code 250 give 100 =
     * [250].
     */
    public final MaxSegmentCollection.Builder buildSegments(Context context) {
        List<String> keywords = KeywordsManager.getInstance().getKeywords();
        MaxSegmentCollection.Builder builder = MaxSegmentCollection.builder();

        try {
            int versionNumber = AppUtils.getVersionNumber(context);
            if (versionNumber == -1) {
                int versionCode = AppUtils.getVersionCode(context);
                if (versionCode == -1 || versionCode > 32000) {
                    builder.addSegment(new MaxSegment(100, Collections.singletonList(1)));
                } else {
                    builder.addSegment(new MaxSegment(100, Collections.singletonList(versionCode)));
                }
            } else {
                builder.addSegment(new MaxSegment(100, Collections.singletonList(versionNumber)));
            }

            if (keywords != null && !keywords.isEmpty()) {
                for (String kv : keywords) {
                    // Entries are "key:value", so "5:3" adds segment 5 = [3]. The first
                    // non-numeric entry stops the loop. An entry without ':' is skipped.
                    String[] pair = kv.split(":");
                    if (pair.length < 2) {
                        continue;
                    }
                    if (!AppUtils.isNumericString(pair[0]) || !AppUtils.isNumericString(pair[1])) {
                        break;
                    }
                    // An entry such as "5:3:1" passes both numeric checks but has three parts, so
                    // it adds no segment and the loop goes on.
                    if (pair.length == 2) {
                        builder.addSegment(new MaxSegment(Integer.parseInt(pair[0]), Collections.singletonList(Integer.parseInt(pair[1]))));
                    }
                }
            }
            List<Integer> segmentsForInit = UserValueManager.getInstance().getSegmentsForInit();
            // Reached even when the keyword loop stops early, because break leaves only the loop;
            // it is always the last segment added.
            builder.addSegment(new MaxSegment(SegmentConfig.userValueSegmentKey, segmentsForInit));
        } catch (Throwable th) {
            AdLog.debug(th.getMessage());
        }
        return builder;
    }

    /**
     * Reads a comma-separated id list from manifest metadata and trims each entry, so "a, b"
     * disables "a" and "b". Blank entries are rejected by disableAdCache with a warning.
     */
    public final void applyDisabledIds() {
        String cachedAdIds = AppUtils.getStringMetaData(context, "ox.cache.disabled.ids");
        if (!TextUtils.isEmpty(cachedAdIds)) {
            // Added to the ids that disableAdCache may already have set, not written over them.
            for (String id : cachedAdIds.split(",")) {
                disableAdCache(id.trim());
            }
        }
    }

    public final String joinIds(String currentIds, String id) {
        // A null or empty current list yields just the id; "a" joined with "b" yields "a,b".
        return TextUtils.isEmpty(currentIds) ? id : currentIds + "," + id;
    }

    public final void registerActivity(Activity activity) {
        ApsAdManager.getInstance().initApsSdk(activity);
    }

    /**
     * Appends id to the comma-separated "disable_b2b_ad_unit_ids" extra parameter unless it is
     * already listed. Missing SDK or settings, or an exception, is logged and the method returns
     * without throwing.
     */
    public void disableAdCache(String id) {
        if (TextUtils.isEmpty(id)) {
            AdLog.warnWithTag("OxAdSdk", "disableAdCache: id is null or empty");
            return;
        }

        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        if (sdk == null) {
            AdLog.errorWithTag("OxAdSdk", "disableAdCache: AppLovinSdk instance is null");
            return;
        }

        AppLovinSdkSettings settings = sdk.getSettings();
        if (settings == null) {
            AdLog.errorWithTag("OxAdSdk", "disableAdCache: AppLovinSdkSettings is null");
            return;
        }

        try {
            Map<String, String> params = settings.getExtraParameters();
            String currentIds = params.get("disable_b2b_ad_unit_ids");
            // Skipping ids already listed keeps repeated calls, such as a second applyDisabledIds,
            // from growing the parameter.
            if (containsId(currentIds, id)) {
                AdLog.debugWithTag("OxAdSdk", "disableAdCache: id " + id + " is already disabled");
                return;
            }
            String disabledIds = joinIds(currentIds, id);
            settings.setExtraParameter("disable_b2b_ad_unit_ids", disabledIds);
            AdLog.debugWithTag("OxAdSdk", "disableAdCache: successfully disabled cache for id: " + id);
        } catch (Exception e) {
            AdLog.errorWithTag("OxAdSdk", "disableAdCache: error disabling cache for id: " + id + ", Error: " + e);
        }
    }

    /**
     * Each stored entry is trimmed but targetId is not. For example, ids "a, b" contain "b" but
     * not " b". A null or empty list or target gives false.
     */
    public final boolean containsId(String ids, String targetId) {
        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(targetId)) {
            return false;
        }
        String[] idArray = ids.split(",");
        for (String id : idArray) {
            if (targetId.equals(id.trim())) {
                return true;
            }
        }
        return false;
    }

    public EventQueue getConsentStatus() {
        return consentStatus;
    }

    /**
     * True only when initialization recorded the GDPR geography.
     */
    public boolean isGdprApplies() {
        return getConsentStatus().getState() == BaseAdHelper.APPLIES;
    }
}
