/*
 * Bridges the Google Mobile Ads mediation framework to the Smaato SDK. Each ad-format subclass
 * passes its load configuration to startRequest. That method reads the server "parameter" string
 * and parses it as a URL query into a case-insensitive map. It starts the Smaato SDK when the SDK
 * is not running for the request's publisher id, then returns the ad space id or fails the load
 * callback. Version reporting turns dotted version strings into VersionInfo values.
 */
package com.smaato.sdk.adapters.admob;

import android.app.Application;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();



    /**
     * Reported by both getVersionInfo and getSmaatoAdapterVersion, so it must keep at least three
     * numeric dot-separated parts; otherwise createVersionInfo falls back to 0.0.0.
     */
    private static final String SMA_ADMOB_ADAPTER_VERSION = "23.2.0";


    /**
     * Looked up in a case-insensitive map, so a server string such as "PUBLISHER_V2=1&adspaceid=2"
     * still matches these keys.
     */
    private static final String PUBLISHER_ID_KEY = "publisher_v2";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String PARAMETER_KEY = "parameter";



    /**
     * Static, so it can be called without an adapter instance; it only forwards to
     * DestroyActionsList.destroy().
     */
    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    /**
     * Parses a version name, the adapter's or the SDK's, into a VersionInfo.
     *
     * @return A VersionInfo describing the version, or 0.0.0 if it cannot be parsed.
     */
    @NonNull
    private static VersionInfo createVersionInfo(String versionString) {
        try {
            String[] splits = versionString.split("\\.");

            if (splits.length >= 3) {
                int major = Integer.parseInt(splits[0]);
                int minor = Integer.parseInt(splits[1]);
                int micro = Integer.parseInt(splits[2]);
                return new VersionInfo(major, minor, micro);
            } else {
                Log.d(TAG, "Invalid version name:" + versionString);
                return new VersionInfo(0, 0, 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + versionString);
            return new VersionInfo(0, 0, 0);
        }
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return SMA_ADMOB_ADAPTER_VERSION;
    }

    /**
     *
     * @return VersionInfo of the adapter
     */
    @Override
    public VersionInfo getVersionInfo() {
        return createVersionInfo(SMA_ADMOB_ADAPTER_VERSION);
    }


    /**
     * @return VersionInfo reported for the SDK
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        return createVersionInfo(SmaatoSdk.getVersion());
    }


    /**
     * True means the SDK must be started. If the request carries a publisher id, the result is
     * true when the SDK is not initialised, has no publisher id, or has a different one (compared
     * ignoring case). Without a request publisher id, it is true only when the SDK is
     * uninitialised or its publisher id is null or empty.
     */
    protected boolean isNotInitialised(MediationAdConfiguration mediationAdConfiguration) {


        String publisher = extractPublisherId(mediationAdConfiguration);

        if(!TextUtils.isEmpty(publisher)) {

            return !SmaatoSdk.isSmaatoSdkInitialised() ||
                   SmaatoSdk.getPublisherId() == null ||
                   TextUtils.isEmpty(SmaatoSdk.getPublisherId()) ||
                   (SmaatoSdk.getPublisherId() != null && !publisher.equalsIgnoreCase(SmaatoSdk.getPublisherId()));
        } else {

            return !SmaatoSdk.isSmaatoSdkInitialised() ||
                    SmaatoSdk.getPublisherId() == null ||
                    (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
        }

    }

    protected void initialiseSdk(MediationAdConfiguration mediationAdConfiguration, Application application) {

        String publisher = extractPublisherId(mediationAdConfiguration);

        // Test requests get DEBUG logging; all other requests get ERROR.
        Config config = Config.builder()
                .setLogLevel(mediationAdConfiguration.isTestRequest() ? LogLevel.DEBUG : LogLevel.ERROR)
                .build();

        // Without a publisher id nothing is started, so isNotInitialised keeps returning true and
        // later requests retry this step.
        if ( !TextUtils.isEmpty(publisher) && application != null) {
            SmaatoSdk.init(application, config, publisher);
        }
    }

    /**
     * Starts the SDK for the request's publisher if needed and gives the request's ad space id;
     * without one, the load fails at once and the result is null.
     */
    @Nullable
    protected String startRequest(MediationAdConfiguration configuration, MediationAdLoadCallback<?, ?> callback) {
        if (isNotInitialised(configuration)) {
            // Initialisation runs before the ad space id is checked, so a request that then fails
            // for a missing id can still start the SDK.
            initialiseSdk(configuration, (Application) configuration.getContext().getApplicationContext());
        }
        String adSpaceId = extractAdspaceId(configuration);
        if (TextUtils.isEmpty(adSpaceId)) {
            // The failure is already reported here, so callers must treat a null return as
            // finished and must not report it again.
            callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adSpaceId", "com.smaato.android.sdk"));
            return null;
        }
        return adSpaceId;
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // Reports success at once without starting the SDK, because the publisher id only arrives
        // in each request's server parameters. startRequest does the real start.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    public Map<String, String> parseQuery(@Nullable final String queryString) {
        // A null or empty query gives an immutable empty map, so every key lookup then returns
        // null.
        if (queryString == null || queryString.isEmpty()) {
            return Collections.emptyMap();
        }

        final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Allowing unregistered parameters keeps every key. "publisher_v2=7&adSpaceId=9" becomes
        // {publisher_v2=7, adSpaceId=9}.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseQuery(queryString);

        return toMap(sanitizer.getParameterList(), p -> p.mParameter, p -> p.mValue);
    }

    @NonNull
    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(@Nullable final String queryString) {
        // If two keys differ only by case, the one that survives depends on the HashMap's
        // iteration order during putAll.
        final TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(parseQuery(queryString));
        return map;
    }

    @NonNull
    public <F, K, V> Map<K, V> toMap(@NonNull final Iterable<F> iterable,
                                     @NonNull final Function<F, K> keyMapper,
                                     @NonNull final Function<F, V> valueMapper) {
        // A repeated key keeps the value of its last occurrence in iteration order.
        final Map<K, V> map = new HashMap<>();
        for (final F from : iterable) {
            final K key = keyMapper.apply(from);
            final V value = valueMapper.apply(from);
            map.put(key, value);
        }
        return map;
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {

        // getString returns null when the key is missing, which parseQuery turns into an empty map
        // and this method into null.
        final String queryString = mediationAdConfiguration.getServerParameters().getString(PARAMETER_KEY);

        final Map<String, String> parameters = parseQueryToCaseInsensitiveMap(queryString);

        return parameters.get(AD_SPACE_ID_KEY);
    }


    @Nullable
    protected String extractPublisherId(MediationAdConfiguration mediationAdConfiguration) {

        // The parameter string is parsed again here, independently of extractAdspaceId.
        final String queryString = mediationAdConfiguration.getServerParameters().getString(PARAMETER_KEY);

        final Map<String, String> parameters = parseQueryToCaseInsensitiveMap(queryString);

        return parameters.get(PUBLISHER_ID_KEY);
    }
}
