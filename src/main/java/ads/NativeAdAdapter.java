package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;

import ads.analytics.AdEventReporter;

import ads2.AppUtils;

import app.ads3.AdLog;
import app.ads3.AdRefreshable;
import app.ads3.AdRestrictManager;
import app.ads3.BaseAdCache;
import app.ads3.BaseListener;
import app.ads3.ThreadHub;

import java.util.concurrent.TimeUnit;

/**
 * Abstract base class for native ads.
 */
abstract public class NativeAdAdapter extends BaseAdCache implements AdRefreshable {

    protected NativeAdOptions2 options;

    private NativeAdCallback listener;

    /**
     * True while a backoff reload chain runs. reportError then skips the failure report and
     * callback, so only the first failure of a chain reaches the listener.
     */
    protected boolean retrying = false;

    /**
     * Read once when the object is built, and it alone decides isRetryAllowed.
     */
    protected boolean nativeEnabled = isReloadEnabled("native");

    /**
     * Constructs a new NativeAdAdapter.
     *
     * @param activity The Activity to manage ad lifecycle.
     * @param adTypes The ad types passed to the base cache.
     */
    public NativeAdAdapter(Activity activity, String adTypes) {
        super(activity, adTypes);
    }

    @Override
    public void loadAd(String adUnit, boolean hiddenMode) {
        // The log uses the field this.adUnit, while the request report uses the adUnit argument.
        AdLog.debugWithTag("OxNativeAd", "Loading ad for " + this.adUnit);

        status = "Ad is loading";

        // Both timestamps are taken at request start. lastLoadTime feeds the elapsed time of
        // restriction failures, and loadStartTime goes with every report.
        lastLoadTime = System.currentTimeMillis();
        loadStartTime = System.currentTimeMillis();

        AdEventReporter.reportAdRequestDefault("native", getAdTypesText(), adUnit, loadStartTime);
    }

    public void onLoadRestricted() {
        // Without a listener, a load restriction is neither reported nor passed on.
        if (listener != null) {
            AdEventReporter.reportAdFailed("native", getAdTypesText(), placement, "Ad Load Restrict",
                    elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdFailedToShow(adUnit, "Ad Load Restrict");
        }
    }

    public void onShowRestricted() {
        // The show report is sent even without a listener. The failure report and the callback
        // need one.
        AdEventReporter.reportAdShow("native", getAdTypesText(), placement, "Ad Show Restrict",
                elapsedSince(lastEventTime), isOnline(), loadStartTime, errorMessage);

        if (listener != null) {
            AdEventReporter.reportAdFailed("native", getAdTypesText(), placement, "Ad Show Restrict",
                    elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdFailed(adUnit, "Ad Show Restrict");
        }
    }

    /**
     * Returns the price of the ad.
     *
     * @return 0.0 unless overridden.
     */
    public double getPrice()
    {
        return 0.0;
    }

    /**
     * Calls loadAdWhenReady(null).
     */
    public void loadDefault() {
        loadAdWhenReady(null);
    }

    /**
     * Schedules a reload of the ad after loading has failed.
     * Uses exponential backoff based on the current retry count.
     */
    public void scheduleReload() {
        AdLog.debug("reloadOnLoadFailed isNetworkAvailable : " + AppUtils.isNetworkConnected(activity));
        // No retry happens when reloads are disabled or the device is offline, and retryCount is
        // then left unchanged.
        if (!isRetryAllowed() || !AppUtils.isNetworkConnected(activity)) {
            return;
        }
        retrying = true;
        // The counter grows before the cap check. Past 6 attempts only NativeMaxHelper keeps
        // retrying, and the count returns to 0 on a load success.
        ++retryCount;
        if (retryCount > 6 && isNotHeaderAd()) {
            return;
        }
        // Exponential backoff delay (in seconds)
        final long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(reloadInterval, retryCount)));
        Handler mainHandler = ThreadHub.getInstance().getMainHandler();
        // This adapter is the token, so only its own pending reload is cleared on the shared main
        // handler and at most one delayed reload from here stays queued.
        mainHandler.removeCallbacksAndMessages(this);
        // The reload passes placement as the ad unit, with hiddenMode true.
        mainHandler.postAtTime(() -> loadAd(placement, true), this, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Sets the listener for ad events.
     *
     * @param listener The NativeAdCallback.
     */
    public void setListener(NativeAdCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the native ad options.
     *
     * @param options The NativeAdOptions to set.
     */
    public void setOptions(NativeAdOptions2 options) {
        this.options = options;
    }

    private boolean isNotHeaderAd() {
        // NativeMaxHelper instances are exempt from the six-attempt cap.
        return !(this instanceof NativeMaxHelper);
    }

    @Override
    public boolean isRetryAllowed() {
        return nativeEnabled;
    }

    @Override
    public void onAdLoadResult(String message, String errorMessage) {
        String reason = errorMessage;
        // Only "Ad Not Ready" is replaced by the status description before it is reported and
        // passed on.
        if ("Ad Not Ready".equals(reason)) {
            reason = describeStatus(reason);
        }
        AdEventReporter.reportAdShow("native", getAdTypesText(), message, reason, elapsedSince(lastEventTime),
                isOnline(), loadStartTime, this.errorMessage);

        super.onAdLoadResult(message, reason);
    }

    /**
     * Attempts to load the ad unless loading is restricted.
     */
    @Override
    public void loadAdWhenReady(String reason) {
        // While loading is restricted, retrying keeps its value and no load starts.
        if (AdRestrictManager.getInstance().isLoadRestricted("native")) {
            AdLog.debugWithTag("OxNativeAd", "Load ad Restrict " + adUnit);
            onLoadRestricted();
        }
        else {
            // Clearing retrying means the next failure is reported to the listener again.
            retrying = false;
            super.loadAdWhenReady(reason);
        }
    }

    /**
     * Displays the native ad.
     *
     * @param viewGroup The ViewGroup to display the ad in.
     * @param adTag The tag of this show request.
     */
    public void showAd(ViewGroup viewGroup, String adTag) {
        AdLog.debugWithTag("OxNativeAd", "show ad for " + this.adUnit);

        this.adTag = adTag;

        AdEventReporter.reportAdShowing("native", getAdTypesText(), adTag, sourceName, adFormat, loadStartTime, adUnit);
    }

    /**
     * Cleans up resources and listeners.
     */
    @Override
    public void unregisterNetworkListener() {
        // The listener is cleared after the base cleanup. Later events still update status, but
        // they no longer report or call back.
        super.unregisterNetworkListener();
        AdLog.debugWithTag("OxNativeAd", "destroy ad for " + this.adUnit);
        listener = null;

        status = "Ad is idle";
    }
    /**
     * Receives ad events and forwards them to the reporter and the listener.
     */
    protected BaseListener eventListener = new BaseListener() {
        @Override
        public void reportClick(String adSource, String adType, String adId, String sourceName, String id,
                                int code, long duration, String provider, double eventId) {
            AdLog.debugWithTag("OxNativeAd", "Ad displayed for " + adSource);
            // Status and lastRequestTime change even without a listener; only the report and the
            // callback need one.
            status = "Ad has already shown";
            lastRequestTime = System.currentTimeMillis();

            if (listener != null) {
                AdEventReporter.reportAdImpression("native", getAdTypesText(), adType, adId,
                        sourceName, id, code, duration, provider, eventId, loadStartTime);
                listener.onAdDismissed();
            }
        }

        @Override
        public void reportRevenue(String adSource, String adType, long tm, String adId, String sourceName,
                                  String id, int code, long duration, String provider, double eventId) {
            AdLog.debugWithTag("OxNativeAd", "Ad loaded for " + adSource);
            // Source, format and status are recorded, errorMessage is cleared and the retry count
            // reset, whether or not a listener is set.
            NativeAdAdapter.this.sourceName = sourceName;
            adFormat = provider;
            status = "Ad load success";
            errorMessage = "";
            retryCount = 0;

            if (listener != null) {
                AdEventReporter.reportAdLoaded("native", getAdTypesText(), adType, tm,
                        adId, sourceName, id, code, duration, provider, eventId, loadStartTime);
                listener.onAdClicked();
            }
        }

        @Override
        public void reportLoad(String adSource, String adType, String adId, String sourceName, String id,
                               int code, long duration, String provider, double eventId, long loadEndTime) {
            if (listener != null) {
                AdEventReporter.reportAdClose("native", getAdTypesText(), adType, adId,
                        sourceName, id, code, duration, provider, eventId, loadEndTime, loadStartTime);
                listener.onAdShown();
            }
        }

        @Override
        public void reportError(String adSource, String adType, String provider, String adId, long tm) {
            AdLog.debugWithTag("OxNativeAd", "Ad failed to load for " + adSource + ", error info: " + provider);
            status = "Ad load failed";
            // The adType argument is stored as errorMessage, and provider is used as the failure
            // reason.
            errorMessage = adType;

            // Failures during a pending backoff are not reported. scheduleReload still runs either
            // way.
            if (listener != null && !retrying) {
                AdEventReporter.reportAdFailed("native", getAdTypesText(), adId, provider, tm, loadStartTime);
                listener.onAdFailedToShow(adUnit, provider);
            }

            scheduleReload();
        }

        @Override
        public void reportAdClicked(String adSource, String adType, String adId, String sourceName, String id,
                                    int code, String provider, double eventId) {
            AdLog.debugWithTag("OxNativeAd", "Ad clicked for " + adSource);

            if (listener != null) {
                AdEventReporter.reportAdClick("native", getAdTypesText(), adType, adId,
                        sourceName, id, code, provider, eventId, loadStartTime);
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            // The default BaseListener behaviour runs before the listener is told.
            BaseListener.super.onAdOpened();

            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };
}
