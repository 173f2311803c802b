/*
 * Loads one Smaato native ad for a mediation request and relays its events to the mediation
 * callbacks. loadAd stores the load callback and starts NativeAd.loadAd, with this object as the
 * listener. On success, the renderer is wrapped in an AdMobUnifiedAdMapper whose callback ends
 * impression deferral. An impression seen before that callback is remembered and later posted to
 * the main thread; one seen after it is reported directly. onDestroy destroys the lifecycle and
 * drops both callbacks, so later events have no effect.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.util.HandlerCompat;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.ng.utils.Logger;

public class SMAAdMobNativeAd implements NativeAd.Listener {

    private static final String TAG = SMAAdMobNativeAd.class.getSimpleName();



    /**
     * Used only to post a deferred impression report onto the main thread.
     */
    private final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    /**
     * Passed to NativeAd.loadAd; onAdImpressed calls its onResume and onDestroy calls its
     * onDestroy.
     */
    private final LifecycleAdapter lifecycle = new LifecycleAdapter(SMAAdMobNativeAd.this);

    @Nullable
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    @Nullable
    private MediationAdCallback mediationAdCallback;


    /**
     * Impression reports stay deferred until the mapper's callback runs. If onAdImpressed comes
     * first, impressed becomes true and the report is posted when that callback runs. If it comes
     * later, the report goes out directly.
     */
    private boolean deferImpressionReport = true;
    private boolean impressed = false;

    private AdError createAdError(@NonNull NativeAdError nativeAdError, String message) {

        final int error;
        // Only INVALID_REQUEST and NETWORK_ERROR get their own codes; every other value maps to
        // the internal-error code.
        switch (nativeAdError) {

            case INVALID_REQUEST:
                error = AdRequest.ERROR_CODE_INVALID_REQUEST;
                break;
            case NETWORK_ERROR:
                error = AdRequest.ERROR_CODE_NETWORK_ERROR;
                break;
            case INTERNAL_ERROR:
            default:
                error = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                break;
        }

        final String errorDomain = "com.smaato.android.sdk";


        return new AdError(error, message, errorDomain);
    }

    private static void logWarning(final String errorMessage) {
        Logger.w("ADMOB", errorMessage);
    }

    public void loadAd(@NonNull String adSpaceId,
                       boolean returnUrlsForImageAssets,
                       @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // The request is tagged with the native adapter's class name as the mediation network
        // name.
        final NativeAdRequest adRequest = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .mediationAdapterVersion("25.4.0")
                .mediationNetworkSdkVersion("25.4.0")
                .mediationNetworkName(SMAAdMobSmaatoNativeAdapter.class.getSimpleName())
                .shouldReturnUrlsForImageAssets(returnUrlsForImageAssets)
                .build();

        NativeAd.loadAd(lifecycle, adRequest, this);
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer nativeAdRenderer) {
        // onSuccess returns the callback that later impressions and clicks go to. If onDestroy has
        // already cleared the load callback, nothing runs and mediationAdCallback stays null.
        Objects.onNotNull(mediationAdLoadCallback,
                callback -> mediationAdCallback = callback.onSuccess(new AdMobUnifiedAdMapper(nativeAdRenderer, () -> {
                    deferImpressionReport = false;
                    if (impressed) {
                        // The report is posted, so mediationAdCallback is read on a later
                        // main-thread turn; if it is null then, no impression is reported.
                        handler.post(() -> Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression));
                    }
                })));
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
        final String errorMessage = "NativeAd failed to load.";
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            callback.onFailure(createAdError(nativeAdError, errorMessage));
        });
        logWarning(errorMessage);
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        // The lifecycle is resumed on every impression, whether the report is deferred or not.
        lifecycle.onResume();
        if (deferImpressionReport) {
            impressed = true;
        } else {
            Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression);
        }
    }

    @Override
    public void onAdClicked(@NonNull NativeAd nativeAd) {
        Log.d(TAG, "Smaato native ad clicked.");
        Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdClicked);
    }

    @Override
    public void onTtlExpired(@NonNull NativeAd nativeAd) {
        final String errorMessage = "NativeAd expired.";
        // An expiry is reported as a load failure with the internal-error code, but only while the
        // load callback is still set.
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            callback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, errorMessage));
        });
        logWarning(errorMessage);
    }

    public void onDestroy() {
        lifecycle.onDestroy();
        // Clearing both callbacks makes every later listener event a no-op.
        this.mediationAdCallback = null;
        this.mediationAdLoadCallback = null;
    }
}
