/*
 * Wraps a rewarded ad unit on top of BaseAdCache. loadAd and loadAdWhenReady start a load, and the
 * TrackerBase built in the constructor receives the network callbacks. Each callback reports to
 * AdAnalytics and, when a listener is set, forwards to the RewardedAdListener. showAd attaches the
 * activity and arms a ten-second display check. The callbacks, the load and show methods and the
 * two Handlers share the flags loadDone, loadPending, showPending and the inherited loaded and
 * status fields. Load failures can chain into scheduleReload, which posts a delayed forced loadAd
 * on retryHandler, and createAd picks the concrete subclass by network type.
 */
package app.ads.rewarded;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import ads.analytics.AdAnalytics;
import ads2.AppUtils;

import app.ads3.AdLog;
import app.ads3.AdRestrictManager;
import app.ads3.AdmobRewardedAdHelper;
import app.ads3.AppLovinSdkAdapter;
import app.ads3.BaseAdCache;
import app.ads3.FullScreenLauncher;
import app.ads3.PangleRewardedAdHelper;
import app.ads3.RewardedAdHelper2;
import app.ads3.TrackerBase;
import app.ads4.AdsManager;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;

public abstract class RewardedAd2 extends BaseAdCache implements FullScreenLauncher {
    /**
     * May be null; every callback checks it and records a listener interrupt in AdAnalytics
     * instead of forwarding when it is null.
     */
    protected RewardedAdListener listener;
    /**
     * Set by scheduleReload when a retry is queued. While it is true, onAdLoadFailed does not
     * forward the failure to the listener. In this code only loadAdWhenReady clears it.
     */
    protected boolean loadPending = false;
    /**
     * Read by onAdDisplayFailed: when true, the failure is recorded as a listener interrupt rather
     * than passed to the listener. In this code only loadAdWhenReady clears it.
     */
    protected boolean showPending = false;
    /**
     * Last value passed to loadAdForced, sent with every show-detail analytics event.
     */
    protected boolean forcedLoad = false;
    /**
     * Error code of the last failure forwarded by onAdLoadFailed. It is reset to empty on a
     * successful load and sent in show-restricted and show-detail reports.
     */
    protected String lastErrorCode = "";
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so the display-check runnable runs on that thread.
     */
    protected Handler displayHandler = new Handler();
    /**
     * Holds only the delayed reload posted by scheduleReload. loadAd empties it, so a queued retry
     * does not follow a newer load request.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Latches once a load cycle has produced an outcome, success or forwarded failure, so the
     * listener hears at most one load result per cycle. loadAd with isAdForced false resets it.
     */
    protected boolean loadDone = false;
    protected TrackerBase adCallback;

    public RewardedAd2(Activity activity, String adId) {
        super(activity, adId);
        // Field initializers, including reloadEnabled further down, have already run once super
        // returns, so this logs the configured value.
        AdLog.debugWithTag("OxRewardedAd", "mReload : " + reloadEnabled);
        // Network callbacks for this ad land here. Each one logs, reports to AdAnalytics and
        // forwards to the listener when one is set.
        adCallback = new TrackerBase() {

            @Override
            public void onAdDisplayFailed(String adName, String errorInfo, String adPlacement, String networkName,
                    String networkAdUnitId, String creativeId, int networkIndex, String errorCode, long latencyMillis) {
                AdLog.debugWithTag("OxRewardedAd", "Ad display failed for " + adName + ", error info: " + errorInfo);
                // Stops the pending display check, so it cannot raise a second failure for the
                // same show.
                cancelAllTimers();
                // When showPending is true, the failure is logged as a listener interrupt instead
                // of being forwarded.
                if (listener != null && !showPending) {
                    AdAnalytics.reportAdShowFailed("rewarded", getAdUnitName(), adPlacement, networkName, networkAdUnitId, creativeId, networkIndex, errorCode, errorInfo, latencyMillis, loadStartTime);

                    listener.onAdFailed(adUnitIds.toString(), errorInfo);
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Show_Failed", "listener is null", loadStartTime);
                }

                // Runs whether or not the listener was notified.
                finishShowFailed();
            }

            @Override
            public void onAdDisplayed(String adName, String adPlacement, String networkName, String networkAdUnitId,
                    String creativeId, int networkIndex, long latencyMillis, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxRewardedAd", "Ad displayed for " + adName);

                // Marks the show as displayed. If the display check fires later, it reads this
                // flag and does nothing when it is true.
                loaded = true;
                cancelAllTimers();
                status = "Ad has already shown";
                lastRequestTime = System.currentTimeMillis();
                if (listener != null) {
                    AdAnalytics.reportAdImpression("rewarded", getAdUnitName(), adPlacement, networkName, networkAdUnitId, creativeId, networkIndex, latencyMillis, revenuePrecision, revenue, loadStartTime);

                    listener.onAdDismissed();
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Show", "listener is null", loadStartTime);
                }
            }

            @Override
            public void onAdLoaded(String adName, String adPlacement, long loadDurationMillis, String networkName,
                    String networkAdUnitId, String creativeId, int networkIndex, long latencyMillis,
                    String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxRewardedAd", "Ad loaded for " + adName);

                // Any success restarts the backoff: the next scheduleReload increments the count
                // to 1 and waits 2^1 = 2 seconds, provided reloadInterval is at least 1.
                retryCount = 0; // Reset retry count

                // Only the first success after loadAd reset loadDone reaches the listener. Later
                // ones are recorded as an interrupt with the reason load status idle.
                if (!loadDone) {
                    loadDone = true;
                    lastErrorCode = "";
                    status = "Ad load success";
                    if (listener != null) {
                        AdAnalytics.reportAdLoaded("rewarded", getAdUnitName(), adPlacement, loadDurationMillis, networkName, networkAdUnitId, creativeId, networkIndex, latencyMillis, revenuePrecision, revenue, loadStartTime);
                        listener.onAdLoaded();
                    } else {
                        AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Loaded", "listener is null", loadStartTime);
                    }
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Loaded", "load status idle", loadStartTime);
                }
            }

            @Override
            public void onAdHidden(String adName, String adPlacement, String networkName, String networkAdUnitId,
                    String creativeId, int networkIndex, long latencyMillis, String revenuePrecision, double revenue,
                    long displayMillis) {
                AdLog.debugWithTag("OxRewardedAd", "Ad closed for " + adName);

                cancelAllTimers();
                status = "Ad is close";
                if (listener != null) {
                    AdAnalytics.reportAdClose("rewarded", getAdUnitName(), adPlacement, networkName, networkAdUnitId, creativeId, networkIndex, latencyMillis, revenuePrecision, revenue, displayMillis, loadStartTime);
                    listener.onAdShown();
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Close", "listener is null", loadStartTime);
                }

                // Runs after the close has been reported, whether or not a listener was set.
                reloadOnAdClose("rewarded");
            }

            @Override
            public void onAdLoadFailed(String adName, String errorCode, String errorInfo, String adPlacement, long latencyMillis) {
                AdLog.debugWithTag("OxRewardedAd", "Ad failed to load for " + adName + ", error info: " + errorInfo);

                AdLog.debug("onAdLoadFailed mAdStatus = " + status + ", isAllFailed : " + allFailed + ",isReturn : " + loadDone);
                // The listener hears a failure only when allFailed is set, no retry is queued and
                // no outcome has been delivered yet. For example, a failure arriving while
                // loadPending is true after scheduleReload falls to the last branch and is
                // recorded with the reason load status idle.
                if (listener != null && !loadPending && allFailed && !loadDone) {
                    loadDone = true;
                    lastErrorCode = errorCode;
                    status = "Ad load failed";
                    AdAnalytics.reportAdFailed("rewarded", getAdUnitName(), adPlacement, errorInfo, latencyMillis, loadStartTime);
                    listener.onAdFailedToShow(adUnitIds.toString(), errorInfo);
                } else if (listener == null) {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Failed", "listener is null", loadStartTime);
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Failed", "load status idle", loadStartTime);
                }

                // A reload is scheduled only when allFailed is set, and then only if isRetryable
                // is false or the failing ad name equals lastAdName.
                if (allFailed) {
                    if (!isRetryable() || lastAdName.equals(adName)) {
                        AdLog.debugWithTag("OxRewardedAd", "reloadOnLoadFailed");
                        scheduleReload();
                    }
                }
            }

            @Override
            public void onAdClicked(String adName, String adPlacement, String networkName, String networkAdUnitId,
                    String creativeId, int networkIndex, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxRewardedAd", "Ad clicked for " + adName);

                if (listener != null) {
                    AdAnalytics.reportAdClick("rewarded", getAdUnitName(), adPlacement, networkName, networkAdUnitId, creativeId, networkIndex, revenuePrecision, revenue, loadStartTime);
                    listener.onAdClicked();
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_Click", "listener is null", loadStartTime);
                }
            }

            @Override
            public void onUserRewarded(RewardInfo rewardInfo, String adName, String adPlacement, String networkName,
                    String networkAdUnitId, int networkIndex, String revenuePrecision, double revenue) {
                AdLog.debugWithTag("OxRewardedAd", "onUserRewarded: " + adName);

                if (listener != null) {
                    AdAnalytics.reportAdGottenCredit("rewarded", getAdUnitName(), adPlacement, null, networkName, networkAdUnitId, networkIndex, revenuePrecision, revenue, loadStartTime);
                    listener.onUserRewarded(rewardInfo);
                } else {
                    AdAnalytics.reportListenerInterrupt("rewarded", getAdUnitName(), adPlacement, "Ad_GottenCredit", "listener is null", loadStartTime);
                }
            }
        };
    }

    @Override
    public void loadAd(String pl, boolean isAdForced) {
        AdLog.debugWithTag("OxRewardedAd", "Loading ad");
        // Drops any reload still queued by scheduleReload before the new request starts.
        retryHandler.removeCallbacksAndMessages(null);
        this.pendingPlacement = pl;
        lastLoadTime = System.currentTimeMillis();
        loadStartTime = System.currentTimeMillis();
        // The request event carries the status from before it is overwritten below.
        AdAnalytics.reportAdRequest("rewarded", getAdUnitName(), pl, priority, loadStartTime, status, isAdForced);
        this.status = "Ad is loading";

        // A forced load, such as the one scheduleReload posts, stops after reporting: it leaves
        // loadDone as it was and does not call retryLoad. A normal load reopens the outcome latch
        // and calls retryLoad only when isAdReady returns true.
        if (!isAdForced) {
            loadDone = false;
            if (isAdReady()) {
                retryLoad();
            }
        }
    }

    /**
     * Implemented by each network subclass to issue the actual request.
     */
    public abstract void retryLoad();

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        // Recomputes both reload flags from the configuration that super has just refreshed.
        this.reloadEnabled = isReloadDisabled("rewarded");
        this.closeReloadEnabled = isCloseReloadDisabled("rewarded");
        AdLog.debugWithTag("OxRewardedAd", "OxRemoteConfigHelper Reload : " + reloadEnabled + ", CloseReload" + closeReloadEnabled);
    }

    @Override
    public boolean isRetryAllowed() {
        return reloadEnabled;
    }

    @Override
    public boolean shouldReloadOnClose() {
        return closeReloadEnabled;
    }

    @Override
    public void loadAdWhenReady(String adsId) {
        // A restricted load reports failure and returns before any flag below is cleared.
        if (AdRestrictManager.getInstance().isLoadRestricted("rewarded")) {
            AdLog.debugWithTag("OxRewardedAd", "Load ad Restrict " + adUnit);
            reportLoadRestricted();
            return;
        }

        // Clearing loaded here means an earlier display cannot satisfy the display check of the
        // next show.
        loadPending = false;
        showPending = false;
        this.loaded = false;
        super.loadAdWhenReady(adsId);
    }

    /**
     * With no listener set, nothing is reported, not even to AdAnalytics.
     */
    public void reportLoadRestricted() {
        if (listener != null) {
            AdAnalytics.reportAdFailed("rewarded", getAdUnitName(), placement, "Ad Load Restrict",
                    elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdFailedToShow(adUnit, "Ad Load Restrict");
        }
    }

    /**
     * The show-restricted event is always sent; the failure event and the listener call happen
     * only when a listener is set.
     */
    public void reportShowRestricted() {
        AdAnalytics.reportAdShowRestricted("rewarded", getAdUnitName(), placement, "Ad Show Restrict",
                elapsedSince(lastEventTime), isAdReady(), loadStartTime, lastErrorCode);

        if (listener != null) {
            AdAnalytics.reportAdFailed("rewarded", getAdUnitName(), placement, "Ad Show Restrict",
                    elapsedSince(lastLoadTime), loadStartTime);
            listener.onAdFailed(adUnit, "Ad Show Restrict");
        }
    }

    public void showAd(String placement) {
        AdLog.debugWithTag("OxRewardedAd", "show ad for " + adUnit);
        // Each call rearms the display check, cancelling any earlier one still pending.
        prepareShow();
        startDisplayCheck();
        this.errorMessage = placement;

        AdAnalytics.reportAdShowing("rewarded", getAdUnitName(), placement, sourceName, sourceType, loadStartTime, adUnit);
    }

    public void prepareShow() {
        // Pangle-backed instances skip attaching the activity.
        if (this instanceof PangleRewardedAdHelper) {
            return;
        }
        attachActivity(activity, "OxRewardedAd");
    }

    // Forces the ad screen closed if it has not reported being displayed within 10 seconds.
    private void startDisplayCheck() {
        cancelDisplayCheck();
        AdLog.debugWithTag("OxRewardedAd", "Check if ads are black or white after " + 10000L + " ms");
        // The runnable reads loaded when it fires ten seconds later. onAdDisplayed sets that flag,
        // and cancelAllTimers removes the runnable, so either one prevents the forced close.
        // Nothing happens when activity is null.
        displayHandler.postDelayed(() -> {
            AdLog.debugWithTag("OxRewardedAd", "mDisplayCalled: " + loaded);
            if (!loaded) {
                if (activity != null) {
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing FullScreenAdHelperActivity
                    // instance forward and clears the activities above it. The is_finish extra
                    // travels with the intent for that screen to read.
                    Intent intent = new Intent(activity, FullScreenAdHelperActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_finish", true);
                    safedkStartActivity(activity, intent);
                    String errorMsg = "Ads black screen or white screen, forced to close.";
                    AdLog.debugWithTag("OxRewardedAd", "Ad display failed for " + adUnit + ", error info: " + errorMsg);
                    if (listener != null) {
                        listener.onAdFailed(adUnit, errorMsg);
                    }
                    AppLovinSdkAdapter.disableCoreSettings(activity);
                }
            }
        }, 10000L);
    }

    private void cancelDisplayCheck() {
        // Passing null removes every callback and message on displayHandler, not only the display
        // check.
        displayHandler.removeCallbacksAndMessages(null);
        AdLog.debugWithTag("OxRewardedAd", "cancel ads display check timer.");
    }

    @Override
    public void onAdLoadResult(String placement, String result) {
        String error = result;
        // Only the exact string Ad Not Ready is rewritten; any other result passes through
        // unchanged. The rewritten text is also what super and dispatchAdEvent receive.
        if ("Ad Not Ready".equals(result)) {
            error = describeStatus(result);
        }

        AdAnalytics.reportAdShowDetail("rewarded", getAdUnitName(), placement, error, status, lastErrorCode, forcedLoad, elapsedSince(lastEventTime), isAdReady(), loadStartTime, lastErrorCode);
        super.onAdLoadResult(placement, error);
        dispatchAdEvent(placement, error);
    }

    public void reportAdLoadOutcome(String adId, String loadStatus) {
        String errorInfo = loadStatus;
        // With no ad ready, the status text is replaced by describeStatus. Unlike onAdLoadResult,
        // this does not call super.
        if (!isAdReady()) {
            errorInfo = describeStatus(loadStatus);
        }

        AdAnalytics.reportAdShowDetail("rewarded", getAdUnitName(), adId, errorInfo, status, lastErrorCode, forcedLoad, elapsedSince(lastEventTime), isAdReady(), loadStartTime, lastErrorCode);

        dispatchAdEvent(adId, errorInfo);
    }

    /**
     * Empty hook that subclasses can override; dispatchAdEvent calls it when an event matches this
     * ad unit.
     */
    public void onAdStatusChanged(String adId) {
    }

    private void dispatchAdEvent(String adId, String errorInfo) {
        // The hook fires only when the error text and ad id are both non-empty, request info is
        // present and the id equals adUnitId. For example, a null adId stops it at the second
        // check.
        if (!TextUtils.isEmpty(errorInfo) && !TextUtils.isEmpty(adId) && hasRequestInfo()) {
            if (adId.equals(adUnitId)) {
                onAdStatusChanged(adId);
            }
        }
    }

    // Retries the load with an exponential delay of 2^min(reloadInterval, retryCount) seconds.
    public void scheduleReload() {
        // Without retry permission or a network connection nothing is queued, and loadPending and
        // retryCount stay unchanged.
        if (isRetryAllowed() && AppUtils.isNetworkConnected(activity)) {
            loadPending = true;
            retryCount++;

            // AdmobRewardedAdHelper instances stop queueing once retryCount passes 6. By then the
            // count has already been incremented and loadPending set.
            if (retryCount > 6 && isFallback()) {
                return;
            }

            // Example with reloadInterval 5: retryCount 3 gives 2^3 = 8 seconds, which is 8000 ms;
            // retryCount 9 is capped at 2^5 = 32 seconds, which is 32000 ms.
            long baseDelay = (long) Math.pow(2, (double) Math.min((double) reloadInterval, (double) retryCount));
            long delayMillis = TimeUnit.SECONDS.toMillis(baseDelay);

            // The retry takes the forced path of loadAd and uses the current placement field.
            retryHandler.postDelayed(() -> loadAd(placement, true), delayMillis);
        }
    }

    private boolean isFallback() {
        return this instanceof AdmobRewardedAdHelper;
    }

    /**
     * These initializers run right after the superclass constructor and before the constructor
     * body, whatever their position in the class.
     */
    protected boolean reloadEnabled = isReloadDisabled("rewarded");
    protected boolean closeReloadEnabled = isCloseReloadDisabled("rewarded");

    public void setListener(RewardedAdListener l) {
        this.listener = l;
    }

    /**
     * Overrides the configured value until the next reloadConfig recomputes it.
     */
    public void setReloadEnabled(boolean isEnableReload) {
        this.reloadEnabled = isEnableReload;
    }

    /**
     * Called from the display-failed, displayed and hidden callbacks. Besides the display check,
     * it also detaches the activity through cancelRetryTimer.
     */
    private void cancelAllTimers() {
        cancelRetryTimer();
        cancelDisplayCheck();
    }

    public void cancelRetryTimer() {
        detachActivity(activity, "OxRewardedAd");
    }

    public static RewardedAd2 createAd(Activity activity, String adId) {
        // Network type 0 selects RewardedAdHelper2 through its getInstance method; any other value
        // builds a new AdmobRewardedAdHelper on every call.
        if (AdsManager.getInstance().getNetworkType(activity) == 0) {
            return RewardedAdHelper2.getInstance(activity, adId);
        } else {
            return new AdmobRewardedAdHelper(activity, adId);
        }
    }

    /**
     * The flag is stored before loading, so show-detail reports show how the load was started. The
     * placement is passed to loadAdWhenReady as its id argument.
     */
    public void loadAdForced(String placement, boolean forcedByUser) {
        forcedLoad = forcedByUser;
        loadAdWhenReady(placement);
    }

    public void loadAdForcedWithoutPlacement(boolean forcedByUser) {
        loadAdForced(null, forcedByUser);
    }

    // Logs the call through SafeDK before starting the activity.
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything; the activity itself must be non-null or
        // the call throws.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
