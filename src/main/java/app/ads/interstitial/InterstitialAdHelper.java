/*
 * Wraps one interstitial ad unit in shared logic that turns SDK callbacks into analytics reports
 * and AdLoadListener calls, retries failed loads with growing delays, and watches each show for a
 * display callback. getInstance picks the concrete helper by network type: for type 0 it keeps one
 * MaxInterstitialAdHelper per ad unit, and for any other type it builds a new
 * FallbackInterstitialAdHelper. A load goes through loadAdWhenReady, which clears pending retries
 * and per-load flags before handing off to the base class. The adListener callbacks then set
 * status, isLoadReturned and loaded, which later calls read. showAd opens a show session and
 * starts a 10-second check that forces the full-screen activity closed if onAdDisplayed has not
 * arrived.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import ads.analytics.AdAnalytics;
import ads2.AppUtils;

import app.ads3.AdCallback;
import app.ads3.AdLog;
import app.ads3.AdRestrictManager;
import app.ads3.AppLovinSdkAdapter;
import app.ads3.BaseAdCache;
import app.ads3.FallbackInterstitialAdHelper;
import app.ads3.FullScreenLauncher;
import app.ads3.MaxInterstitialAdHelper;
import app.ads3.PangleAdHelper;

import app.ads4.AdsManager;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply onAdLoadRequested, which loadAd calls on a fresh load while an ad is ready.
 * The fields below are shared by the callbacks, the timers and the load and show entry points.
 */
public abstract class InterstitialAdHelper extends BaseAdCache implements FullScreenLauncher {

    /**
     * One helper per ad unit id, filled only on the network-type-0 path of getInstance. Fallback
     * helpers are never stored here, and a cached helper takes the Activity of the latest
     * getInstance call.
     */
    private static final HashMap<String, InterstitialAdHelper> helperCache = new HashMap<>(1);

    /**
     * Built in the constructor. Each callback reports to AdAnalytics, and when listener is null it
     * reports a listener interrupt instead of calling the listener.
     */
    protected AdCallback adListener;
    protected AdLoadListener listener;

    /**
     * Holds only the delayed retry loads posted by scheduleReload, and loadAdWhenReady clears it.
     * It is built with the no-argument constructor, so it binds to the looper of the thread that
     * creates the helper.
     */
    private final Handler retryHandler = new Handler();

    /**
     * scheduleReload sets this and loadAdWhenReady clears it. While it is true, onAdLoadFailed
     * does not pass failures to the listener.
     */
    protected boolean isReloading = false;
    /**
     * loadAdWhenReady clears this. While it is true, onAdDisplayFailed reports an interrupt
     * instead of calling the listener.
     */
    protected boolean isCancelled = false;
    /**
     * Lets each load pass its outcome to the listener at most once. Only a non-retry loadAd resets
     * it, so outcomes of retry loads are reported only as interrupts.
     */
    protected boolean isLoadReturned = false;
    protected Handler displayCheckHandler = new Handler();

    /**
     * Takes the result of isReloadDisabled("interstitial") here and in reloadConfig, and can be
     * set through setReloadEnabled. isRetryAllowed returns it, so it gates every scheduled retry.
     */
    protected boolean reloadEnabled = false;
    /**
     * Taken from isCloseReloadDisabled("interstitial") and returned as is by shouldReloadOnClose.
     */
    protected boolean closeReloadEnabled = false;

    public InterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        this.reloadEnabled = isReloadDisabled("interstitial");
        this.closeReloadEnabled = isCloseReloadDisabled("interstitial");
        AdLog.debugWithTag("OxInterstitialAdHelper", "mReload : " + reloadEnabled);
        this.adListener = new AdCallback() {

            @Override
            public void onAdDisplayFailed(String adUnitId, String errorInfo, String networkName, String networkPlacement,
                                          String creativeId, String adFormat, int errorCode, String errorMessage, long latencyMillis) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad display failed for " + adUnitId + ", error info: " + errorInfo);
                // Ending the session and the display check first keeps the 10-second timer from
                // raising a second show failure for the same show.
                cancelTimers();
                if (listener != null && !isCancelled) {
                    AdAnalytics.reportAdShowFailed("interstitial", getAdTypesText(), networkName, networkPlacement, creativeId, adFormat, errorCode, errorMessage, errorInfo, latencyMillis, loadStartTime);
                    listener.onAdShowFailed(adTypes.toString(), errorInfo);
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Show_Failed", "listener is null", loadStartTime);
                }
                reloadOnAdShowFail();
            }

            @Override
            public void onAdDisplayed(String adUnitId, String networkName, String networkPlacement, String creativeId,
                                      String adFormat, int waterfallIndex, long latencyMillis, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad displayed for " + adUnitId);
                loaded = true;
                cancelTimers();
                status = "Ad has already shown";
                lastRequestTime = System.currentTimeMillis();
                if (listener != null) {
                    AdAnalytics.reportAdImpression("interstitial", getAdTypesText(), networkName, networkPlacement, creativeId, adFormat, waterfallIndex, latencyMillis, revenuePrecision, revenue, loadStartTime);
                    listener.onAdShown();
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Show", "listener is null", loadStartTime);
                }
            }

            @Override
            public void onAdLoaded(String adUnitId, String networkName, long loadMillis, String networkPlacement, String creativeId,
                                   String adFormat, int waterfallIndex, long latencyMillis, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad loaded for " + adUnitId);
                // A success resets the counter. With reloadInterval of at least 1, the next
                // failure chain starts again at 2^1 = 2 seconds.
                retryCount = 0;
                // Only the first outcome of a load reaches the listener. A later success, for
                // example from a retry, is reported as "load status idle".
                if (!isLoadReturned) {
                    status = "Ad load success";
                    isLoadReturned = true;
                    errorMessage = "";
                    if (listener != null) {
                        AdAnalytics.reportAdLoaded("interstitial", getAdTypesText(), networkName, loadMillis, networkPlacement, creativeId, adFormat, waterfallIndex, latencyMillis, revenuePrecision, revenue, loadStartTime);
                        listener.onAdLoaded();
                    } else {
                        AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Loaded", "listener is null", loadStartTime);
                    }
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Loaded", "load status idle", loadStartTime);
                }
            }

            @Override
            public void onAdHidden(String adUnitId, String networkName, String networkPlacement, String creativeId,
                                   String adFormat, int waterfallIndex, long latencyMillis, String revenuePrecision, double revenue,
                                   long showDurationMillis) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad closed for " + adUnitId);
                cancelTimers();
                status = "Ad is close";
                if (listener != null) {
                    AdAnalytics.reportAdClose("interstitial", getAdTypesText(), networkName, networkPlacement, creativeId, adFormat, waterfallIndex, latencyMillis, revenuePrecision, revenue, showDurationMillis, loadStartTime);
                    listener.onAdClosed();
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Close", "listener is null", loadStartTime);
                }
                handleAdClosed("interstitial");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String errorCode, String errorInfo, String networkName, long latencyMillis) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
                AdLog.debug("onAdLoadFailed mAdStatus = " + status + ", isAllFailed : " + enabled + ",isReturn : " + isLoadReturned);
                // A failure reaches the listener only when no retry is running, enabled is set and
                // no outcome was returned yet. A failed retry therefore never calls onAdLoadFailed
                // on the listener.
                if (listener != null && !isReloading && enabled && !isLoadReturned) {
                    isLoadReturned = true;
                    status = "Ad load failed";
                    errorMessage = errorCode;
                    AdAnalytics.reportAdFailed("interstitial", getAdTypesText(), networkName, errorInfo, latencyMillis, loadStartTime);
                    listener.onAdLoadFailed(adTypes.toString(), errorInfo);
                } else if (listener == null) {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Failed", "listener is null", loadStartTime);
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Failed", "load status idle", loadStartTime);
                }
                // Retries are scheduled whether or not the listener was told. They need enabled
                // and either a false isAdNotExcluded or a failing unit equal to lastAdId.
                if (enabled && (!isAdNotExcluded() || lastAdId.equals(adUnitId))) {
                    AdLog.debugWithTag("OxInterstitialAdHelper", "reloadOnLoadFailed");
                    scheduleReload();
                }
            }

            @Override
            public void onAdClicked(String adUnitId, String networkName, String networkPlacement, String creativeId,
                                    String adFormat, int waterfallIndex, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad clicked for " + adUnitId);
                if (listener != null) {
                    AdAnalytics.reportAdClick("interstitial", getAdTypesText(), networkName, networkPlacement, creativeId, adFormat, waterfallIndex, revenuePrecision, revenue, loadStartTime);
                    listener.onAdClicked();
                } else {
                    AdAnalytics.reportListenerInterrupt("interstitial", getAdTypesText(), networkName, "Ad_Click", "listener is null", loadStartTime);
                }
            }
        };
    }

    private void cancelDisplayCheck() {
        // A null token removes every pending callback on this handler, so at most one display
        // check is pending at a time.
        displayCheckHandler.removeCallbacksAndMessages(null);
        AdLog.debugWithTag("OxInterstitialAdHelper", "cancel ads display check timer.");
    }

    // Closes the full-screen ad activity if the ad has not been displayed before the timeout.
    private void startDisplayCheck() {
        cancelDisplayCheck();
        long delay = 10000L;
        AdLog.debugWithTag("OxInterstitialAdHelper", "Check if ads are black or white after " + delay + " ms");
        displayCheckHandler.postDelayed(() -> {
            AdLog.debugWithTag("OxInterstitialAdHelper", "mDisplayCalled: " + loaded);
            // loaded is set by onAdDisplayed and cleared in
            // loadAdWhenReady. If it is still false here, onAdDisplayed never arrived for this
            // show.
            if (!loaded && activity != null) {
                // CLEAR_TOP brings an existing FullScreenAdHelperActivity to the top of the task
                // and drops the activities above it. The show failure goes straight to the
                // listener without an analytics report, and core settings are then disabled for
                // the activity.
                Intent intent = new Intent(activity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                activity.startActivity(intent);
                String message = "Ads black screen or white screen, forced to close.";
                AdLog.debugWithTag("OxInterstitialAdHelper", "Ad display failed for " + adUnit + ", error info: " + message);
                if (listener != null) {
                    listener.onAdShowFailed(adUnit, message);
                }
                AppLovinSdkAdapter.disableCoreSettings(activity);
            }
        }, delay);
    }

    public static InterstitialAdHelper getInstance(Activity activity, String adUnitId) {
        // Any network type other than 0 takes the fallback path.
        if (AdsManager.getInstance().getNetworkType(activity) == 0) {
            InterstitialAdHelper cachedHelper = helperCache.get(adUnitId);
            if (cachedHelper != null) {
                // A cached helper is rebound to the caller's Activity, so timers and intents
                // started later use the latest Activity.
                cachedHelper.activity = activity;
                return cachedHelper;
            } else {
                InterstitialAdHelper helper = new MaxInterstitialAdHelper(activity, adUnitId);
                helperCache.put(adUnitId, helper);
                return helper;
            }
        } else {
            // Each call on this path builds a fresh helper, so its retry count and flags start
            // over every time.
            return new FallbackInterstitialAdHelper(activity, adUnitId);
        }
    }

    private void cancelTimers() {
        // Used by the display-failed, displayed and hidden callbacks so that a show session never
        // outlives its outcome.
        endShowSession();
        cancelDisplayCheck();
    }

    private boolean isFallbackHelper() {
        return this instanceof FallbackInterstitialAdHelper;
    }

    private void checkAdEligibility(String placement, String reason) {
        // All four conditions must hold: a non-empty reason, a non-empty placement, stored request
        // info, and a placement equal to expectedPlacement.
        if (!TextUtils.isEmpty(reason) && !TextUtils.isEmpty(placement) && hasRequestInfo() && placement.equals(expectedPlacement)) {
            onAdEligible(placement);
        }
    }

    @Override
    public void loadAd(String placement, boolean isRetry) {
        AdLog.debugWithTag("OxInterstitialAdHelper", "Loading ad for " + adUnit);
        this.loadPlacement = placement;
        // loadStartTime is passed to every analytics report for this load, and
        // handleLoadRestricted measures its elapsed time from lastLoadTime.
        lastLoadTime = System.currentTimeMillis();
        loadStartTime = System.currentTimeMillis();
        // The request is reported with the previous status before it is overwritten with "Ad is
        // loading".
        AdAnalytics.reportAdRequest("interstitial", getAdTypesText(), placement, priority, loadStartTime, status, isRetry);
        status = "Ad is loading";
        // Retries only report the request and set the status. The outcome flag reset and
        // onAdLoadRequested happen only for a fresh load, and only while an ad is ready.
        if (!isRetry) {
            isLoadReturned = false;
            if (isAdReady()) {
                onAdLoadRequested();
            }
        }
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        // Both flags are read again after the base class reloads its config, so they follow the
        // new remote values.
        this.reloadEnabled = isReloadDisabled("interstitial");
        this.closeReloadEnabled = isCloseReloadDisabled("interstitial");
        AdLog.debugWithTag("OxInterstitialAdHelper", "OxRemoteConfigHelper Reload : " + reloadEnabled + ", CloseReload" + closeReloadEnabled);
    }

    public void handleLoadRestricted() {
        if (listener != null) {
            // Reports the placement field, not loadPlacement, with the time elapsed since the last
            // load started.
            AdAnalytics.reportAdFailed("interstitial", getAdTypesText(), placement, "Ad Load Restrict", elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdLoadFailed(adUnit, "Ad Load Restrict");
        }
    }

    public void handleShowRestricted() {
        // A show restriction is reported twice, once as a show attempt and once as a failure,
        // before the listener hears about it.
        AdAnalytics.reportAdShow("interstitial", getAdTypesText(), placement, "Ad Show Restrict", elapsedSince(lastEventTime), isAdReady(), loadStartTime, errorMessage);
        if (listener != null) {
            AdAnalytics.reportAdFailed("interstitial", getAdTypesText(), placement, "Ad Show Restrict", elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdShowFailed(adUnit, "Ad Show Restrict");
        }
    }

    public void endShowSession() {
        endAdSession(activity, "OxInterstitialAdHelper");
    }

    public void loadAdDefault() {
        // Passes a null placement to loadAdWhenReady, so restriction checks and flag resets still
        // happen.
        loadAdWhenReady(null);
    }

    /**
     * Empty hook called by checkAdEligibility once all of its conditions hold, and subclasses may
     * override it.
     */
    public void onAdEligible(String placement) {
    }

    public void handleAdShowError(String placement, String reason) {
        // With no ad ready, the raw reason is replaced by describeStatus(reason) before it is
        // reported and checked.
        String adNotReady = !isAdReady() ? describeStatus(reason) : reason;
        AdAnalytics.reportAdShow("interstitial", getAdTypesText(), placement, adNotReady, elapsedSince(lastEventTime), isAdReady(), loadStartTime, errorMessage);
        checkAdEligibility(placement, adNotReady);
    }

    public void scheduleReload() {
        AdLog.debug("reloadOnLoadFailed isNetworkAvailable : " + AppUtils.isNetworkConnected(activity));
        // Needs both retry permission and a network connection. Otherwise nothing is posted and
        // isReloading keeps its value.
        if (isRetryAllowed() && AppUtils.isNetworkConnected(activity)) {
            isReloading = true;
            retryCount++;
            // The counter is raised before this check, so a fallback helper stops on its seventh
            // call with retryCount at 7. Other helpers keep retrying with the capped delay.
            if (retryCount > 6 && isFallbackHelper()) {
                return;
            }
            AdLog.debugWithTag("OxInterstitialAdHelper", "mMaxRetryAttempt : " + reloadInterval + ", mRetryAttempt : " + retryCount);
            // The delay is 2^min(reloadInterval, retryCount) seconds. With reloadInterval 5,
            // retries 1 to 5 wait 2, 4, 8, 16 and 32 seconds, and every later retry waits 32
            // seconds.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(reloadInterval, retryCount)));
            AdLog.debugWithTag("OxInterstitialAdHelper", "delayMillis : " + delayMillis);

            // The retry runs loadAd with isRetry true, which leaves isLoadReturned as it is.
            retryHandler.postDelayed(() -> loadAd(placement, true), delayMillis);
        }
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void setReloadEnabled(boolean enabled) {
        reloadEnabled = enabled;
    }

    public void showAd(String placement) {
        AdLog.debugWithTag("OxInterstitialAdHelper", "show ad");
        // The session opens before the display check starts, and cancelTimers closes both when a
        // display, failure or close callback arrives.
        beginShowSession();
        startDisplayCheck();
        showPlacement = placement;
        AdAnalytics.reportAdShowing("interstitial", getAdTypesText(), placement, showPriority, adTag, loadStartTime, adUnit);
    }

    public void beginShowSession() {
        // Pangle helpers never begin a session here, though cancelTimers still calls
        // endShowSession for them.
        if (this instanceof PangleAdHelper) {
            return;
        }
        beginAdSession(activity, "OxInterstitialAdHelper");
    }

    @Override
    public void onAdLoadResult(String placement, String reason) {
        // Only the exact text "Ad Not Ready" is replaced by describeStatus. handleAdShowError
        // replaces any reason whenever no ad is ready.
        String computedReason = "Ad Not Ready".equals(reason) ? describeStatus(reason) : reason;
        AdAnalytics.reportAdShow("interstitial", getAdTypesText(), placement, computedReason, elapsedSince(lastEventTime), isAdReady(), loadStartTime, errorMessage);
        // The base class receives the rewritten reason, and the eligibility check runs after it.
        super.onAdLoadResult(placement, computedReason);
        checkAdEligibility(placement, computedReason);
    }

    @Override
    public boolean shouldReloadOnClose() {
        return closeReloadEnabled;
    }

    @Override
    public boolean isRetryAllowed() {
        return reloadEnabled;
    }

    @Override
    public void loadAdWhenReady(String placement) {
        AdLog.debugWithTag("OxInterstitialAdHelper", "Loading ad for " + adUnit);
        // Pending retries are dropped first, even when the load is then restricted.
        retryHandler.removeCallbacksAndMessages(null);
        if (AdRestrictManager.getInstance().isLoadRestricted("interstitial")) {
            AdLog.debugWithTag("OxInterstitialAdHelper", "Load ad Restrict " + adUnit);
            // On a restricted load the flags keep their values and the base class is not called.
            handleLoadRestricted();
        } else {
            isReloading = false;
            isCancelled = false;
            // Clearing loaded lets the display check of the next show detect whether onAdDisplayed
            // arrives.
            loaded = false;
            super.loadAdWhenReady(placement);
        }
    }

    /**
     * Called by loadAd only on a non-retry load while isAdReady returns true.
     */
    public abstract void onAdLoadRequested();
}
