/*
 * Loads and shows one AppLovin MAX rewarded ad unit, optionally fetching an APS bid first or
 * attaching a raised price floor, and reports each lifecycle step to AdEventReporter and the
 * optional TrackerBase. loadAd creates or reuses the MaxRewardedAd and clears earlier floor and
 * APS parameters. It then either requests APS, whose apsListener attaches the result and calls
 * loadAdInternal, or sets any floor and calls loadAdInternal directly. loadAdInternal stamps
 * loadStartTime, arms the timeout and starts the MAX load, and adListener cancels the timeout and
 * hands the outcome to loadCallback.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import ads.analytics.AdEventReporter;
import ads2.AdCallback;
import ads2.ApsAdManager;
import app.ads.rewarded.RewardInfo;
import app.ads4.AdsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MaxRewardedAdController extends PangleRewardedAd {

    /**
     * Created lazily by loadAd and reused across loads; release destroys it and sets it to null,
     * after which APS callbacks and delayed shows do nothing.
     */
    public volatile MaxRewardedAd rewardedAd;
    public final TrackerBase reporter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this controller,
     * so timeouts run on that thread.
     */
    public final Handler timeoutHandler = new Handler();
    public final Activity activity;
    /**
     * Floor scaled by 1000 relative to per-ad revenue, set only on the non-APS path; 0 means no
     * floor and selects the plain request and revenue reports.
     */
    public double floorPrice = 0;
    /**
     * Listener from the most recent loadAd call; load success, load failure and the timeout all
     * report to it.
     */
    public BaseAd.AdListener2 loadCallback;
    public long loadStartTime;
    /**
     * Set in show before the 100 ms delay, so close durations measured from it include that delay.
     */
    public long showStartTime;
    public String placement;
    public long apsStartTime;
    public final boolean apsEnabled;
    /**
     * Applied once to a newly created MaxRewardedAd; keys and values are cast to String, so any
     * other type throws ClassCastException.
     */
    public final HashMap extraParameters;
    public final String adSlotId;

    /**
     * Both APS outcomes continue to the same MAX load: the bid response or the error object is
     * stored as a local extra parameter under its own key, and then loadAdInternal starts the
     * request.
     */
    public final AdCallback apsListener = new AdCallback() {

        @Override
        public void onSuccess(Object adResponse) {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps onSuccess");

            // apsStartTime is set in loadAd just before the APS request, so this measures the APS
            // round trip only.
            long apsCostTime = elapsedSince(apsStartTime);

            AdEventReporter.reportApsFinish(
                    "rewarded",
                    slotId,
                    adSlotId,
                    null,
                    apsCostTime,
                    "Success",
                    timeoutMillis
            );

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                loadAdInternal();
            }
        }

        @Override
        public void onFailure(Object adError) {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps onSuccess");

            long apsCostTime = elapsedSince(apsStartTime);

            AdEventReporter.reportApsFinish(
                    "rewarded",
                    slotId,
                    adSlotId,
                    null,
                    apsCostTime,
                    "Failed",
                    timeoutMillis
            );

            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                loadAdInternal();
            }
        }
    };

    /**
     * Stores configuration in inherited fields: layers becomes sortOrder, devices becomes events
     * (the list checked for this slotId before a floor is set), jumpHeightPer becomes ratio and
     * floorRevenue becomes revenue.
     */
    public MaxRewardedAdController(String slotId, Activity activity, String adSlotId, int layers, HashMap parameters,
                                   TrackerBase reporter, boolean apsEnabled, long timeoutMillis,
                                   List devices, float jumpHeightPer,
                                   double floorRevenue, String uvTargetSegment) {
        this.slotId = slotId;
        this.activity = activity;
        this.adSlotId = adSlotId;
        this.sortOrder = layers;
        this.extraParameters = parameters;
        this.reporter = reporter;
        this.apsEnabled = apsEnabled;
        this.timeoutMillis = timeoutMillis;
        this.format = "rewarded";
        this.events = devices;
        this.ratio = jumpHeightPer;
        this.revenue = floorRevenue;
        this.extra = uvTargetSegment;
    }

    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoaded, " + slotId);

            maxAd = ad;
            adKey = ad.getCreativeId();
            networkName = ad.getNetworkName();
            // Stored revenue never falls below the floor. With floorPrice 1500 the per-ad floor is
            // 1.5, so a 1.2 bid is stored as 1.5; with no floor the ad's own revenue is used.
            loadedRevenue = floorPrice == 0 ? ad.getRevenue() : Math.max(ad.getRevenue(), floorPrice / 1000D);

            // Cancels the pending timeout so onLoadTimeout cannot report a failure after a
            // successful load.
            timeoutHandler.removeCallbacksAndMessages(null);

            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoaded");
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;

            AdLog.debugWithTag("OxMaxRewardedAd", "Request onAdLoaded, waterfallName == " + waterfallName);
            // -1 marks a missing waterfall for both the network response count and the latency.
            final int requestAttempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            final long loadLatency = waterfall != null ? waterfall.getLatencyMillis() : -1L;

            AdEventReporter.reportAdapterLoadedWithFloor(
                    "rewarded",
                    slotId,
                    adSlotId,
                    elapsedSince(loadStartTime),
                    null,
                    networkName,
                    waterfallName,
                    requestAttempt,
                    loadLatency,
                    adKey,
                    ad.getRevenue(),
                    timeoutMillis,
                    formatRevenue(floorPrice)
            );

            if (loadCallback != null ) {
                loadCallback.onAdLoaded(MaxRewardedAdController.this);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed " + error.getMessage());

            // Also cancels the timeout, so each load reaches loadCallback through only one of
            // failure or timeout, unless the timeout fires first.
            timeoutHandler.removeCallbacksAndMessages(null);

            AdEventReporter.reportAdapterFailed("rewarded", adUnitId, adSlotId, error.getMessage(), elapsedSince(loadStartTime), timeoutMillis);


            if (loadCallback != null ) {
                loadCallback.onAdLoadFailed(MaxRewardedAdController.this, error.getMessage());
            }
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed");

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;
            final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            final long networkTime = waterfall != null ? waterfall.getLatencyMillis() : -1L;
            AdEventReporter.reportAdapterImpression("rewarded", slotId, adSlotId, null, ad.getNetworkName(), waterfallName, attempt, networkTime, ad.getCreativeId(), ad.getRevenue(), timeoutMillis, requestLatency);

            if (reporter != null) {
                reporter.reportClick(slotId, placement, null,
                        ad.getNetworkName(), waterfallName, attempt, networkTime,
                        ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;
            final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            // Measured from the load start rather than the show start.
            final long currentTimeMillis = elapsedSince(loadStartTime);
            AdEventReporter.reportAdapterShowFailed(
                    "rewarded",
                    slotId,
                    adSlotId,
                    null,
                    ad.getNetworkName(),
                    waterfallName,
                    attempt,
                    ad.getCreativeId(),
                    error.getMessage(),
                    currentTimeMillis,
                    timeoutMillis,
                    requestLatency
            );

            if (reporter != null) {
                reporter.reportImpression(ad.getAdUnitId(), error.getMessage(), placement, null,
                        ad.getNetworkName(), waterfallName, attempt,
                        ad.getCreativeId(), elapsedSince(loadStartTime));
            }


        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // Uses the maxAd stored at load time rather than the hidden ad; if that field has been
            // cleared, logAdEvent sends an empty network name and unit id.
            logAdEvent(maxAd, "Max", "");
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;
            final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            final long networkTime = waterfall != null ? waterfall.getLatencyMillis() : -1L;
            AdEventReporter.reportAdapterClose("rewarded",
                    slotId, adSlotId, null, ad.getNetworkName(), waterfallName, attempt, networkTime, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime), timeoutMillis, requestLatency);

            if (reporter != null) {
                reporter.reportLoad(slotId, placement, null, ad.getNetworkName(), waterfallName, attempt, networkTime, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showStartTime));
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;
            final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            
            AdEventReporter.reportAdapterClick("rewarded", slotId, adSlotId, null, ad.getNetworkName(), waterfallName, attempt, ad.getCreativeId(), ad.getRevenue(), timeoutMillis, requestLatency);

            if (reporter != null) {
                reporter.reportRequest(slotId, placement, null,
                        ad.getNetworkName(), waterfallName, attempt,
                        ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            final MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String waterfallName = waterfall != null ? waterfall.getName() : null;
            final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterGottenCredit("rewarded", slotId, adSlotId, null, ad.getNetworkName(), waterfallName, attempt, ad.getCreativeId(),
                    ad.getRevenue(), timeoutMillis, requestLatency);

            if (reporter != null) {
                // The reward label and amount are copied into a RewardInfo, with the amount going
                // into its code field.
                RewardInfo reward1 = new RewardInfo();
                reward1.setLabel(reward.getLabel());
                reward1.setCode(reward.getAmount());
                reporter.trackAdEvent(reward1, slotId, placement, ad.getNetworkName(), waterfallName, attempt, ad.getCreativeId(), ad.getRevenue());
            }
        }
    };

    /**
     * Does nothing for an empty map; otherwise each entry becomes a MAX extra parameter on the
     * given ad.
     */
    public void applyExtraParameters(MaxRewardedAd rewardedAd) {
        if (!extraParameters.isEmpty()) {
            Set<Map.Entry> entries = extraParameters.entrySet();
            for (Map.Entry entry : entries) {
                rewardedAd.setExtraParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }
    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void loadAd(BaseAd.AdListener2 listener) {
        loadCallback = listener;

        // Built only once; the listener, extra parameters, test settings and disabled auto-retries
        // stay on the reused instance for later loads.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(this.slotId);
            rewardedAd.setListener(adListener);
            applyExtraParameters(rewardedAd);
            PubMaticAdapter.getInstance().enableRewardedTest(rewardedAd, AdsManager.getInstance().isMuted());
            rewardedAd.setExtraParameter("disable_auto_retries", "true");
        }
        // Reset on every load, with the floor and APS parameters of the reused ad, so an earlier
        // floor or bid does not carry into this request. The APS path always loads without a
        // floor.
        floorPrice = 0;
        rewardedAd.setExtraParameter("jC7Fp", null);
        rewardedAd.setLocalExtraParameter("amazon_ad_response", null);
        rewardedAd.setLocalExtraParameter("amazon_ad_error", null);
        // APS is used only when ApsAdManager allows a rewarded load for this activity and
        // apsEnabled is set. That path then continues asynchronously in apsListener.
        if (ApsAdManager.getInstance().shouldLoadRewarded(activity) && apsEnabled) {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps " + this.slotId + ", Layers" + this.sortOrder);

            AdEventReporter.reportApsRequest("rewarded", this.slotId, adSlotId, timeoutMillis);

            apsStartTime = System.currentTimeMillis();

            ApsAdManager.getInstance().loadRewardAd(AdsManager.getInstance().getAppContext(), apsListener);
        } else {
            AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd " + this.slotId + ", Layers : " + this.sortOrder + ", FloorRevenue : " + revenue + ", JumpHeightPer : " + ratio);
            // A floor is set only when ratio is non-negative, this slotId is in events and revenue
            // is positive. For example, revenue 0.002 and ratio 0.5 give floorPrice 0.002 × 1.5 ×
            // 1000 = 3.0, sent as "3.00" in the "jC7Fp" parameter.
            if (ratio >= 0 && events.contains(this.slotId) && revenue > 0) {
                AppLovinSdkAdapter.getInstance().disableAdCache(slotId);
                floorPrice = revenue * (ratio + 1) * 1000;
                AdLog.debug("floorPrice : " + floorPrice);
                rewardedAd.setExtraParameter("jC7Fp", formatRevenue(floorPrice));
            }
            loadAdInternal();
        }
    }

    @Override
    public boolean isLoaded() {
        // False before the first load and after release, because rewardedAd is null then.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void show(String placement) {
        showStartTime = System.currentTimeMillis();
        // Shows after a 100 ms delay on the looper of the calling thread; the placement is stored
        // only when the delayed call runs.
        new Handler().postDelayed(() -> showWithPlacement(placement), 100);
    }

    private void showWithPlacement(String placement) {
        this.placement = placement;

        // If release ran during the delay, rewardedAd is null and nothing is shown. The revenue
        // listener is set again on every show.
        if (rewardedAd != null) {
            rewardedAd.setRevenueListener(ad -> {
                onRevenuePaid(ad);
            });
            AdLog.debug("NetworkName: " + getMaxAd().getNetworkName() + ", adUnitId: " + slotId);
            rewardedAd.showAd(placement, activity);
        }
    }

    @Override
    public void dismiss() {
        // Reports only when both a reporter and a loaded maxAd exist; the duration runs from the
        // last load start.
        if (reporter == null || maxAd == null) return;
        final MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
        final String waterfallName = waterfall != null ? waterfall.getName() : null;
        final int attempt = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
        final long waterfallTimeout = waterfall != null ? waterfall.getLatencyMillis() : -1;

        reporter.reportRevenue(slotId, adSlotId, elapsedSince(loadStartTime), null, maxAd.getNetworkName(),
                waterfallName, attempt, waterfallTimeout, maxAd.getCreativeId(), maxAd.getRevenue());

    }

    @Override
    public void release() {
        if (rewardedAd != null) {
            // Once the ad is destroyed, the next loadAd builds a fresh MaxRewardedAd with its
            // listener and parameters.
            rewardedAd.destroy();
            rewardedAd = null;
        }

        timeoutHandler.removeCallbacksAndMessages(null);
        maxAd = null;
    }

    /**
     * Reports a failure whose reason joins sortOrder and "_Floor_Timeout" (for example
     * "2_Floor_Timeout" for sortOrder 2). The MAX load itself keeps running, so a later onAdLoaded
     * or onAdLoadFailed can still reach loadCallback.
     */
    private void onLoadTimeout() {
        AdLog.debugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed " + "Adapter request timeout");

        if (loadCallback != null) {
            loadCallback.onAdLoadFailed(MaxRewardedAdController.this, sortOrder + "_Floor_Timeout");
        }
    }

    private void scheduleTimeout() {
        // No timeout is armed when the remote request timeout is zero or negative; otherwise any
        // earlier pending timeout is replaced by the new one.
        if (adconfig.RemoteConfig.getRequestTimeout() > 0) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(() -> onLoadTimeout(), adconfig.RemoteConfig.getRequestTimeout());
        }
    }

    private void loadAdInternal() {
        // The request report carries the formatted floor and ratio only when a floor was set on
        // this load.
        if (floorPrice == 0) {
            AdEventReporter.reportAdapterRequest("rewarded", slotId, adSlotId, sortOrder, timeoutMillis);
        } else {
            AdEventReporter.reportAdapterRequestWithFloor("rewarded", slotId, adSlotId, sortOrder, timeoutMillis, formatRevenue(floorPrice), ratio);
        }

        // The start time is taken after the report and before the load, so load, failure and
        // dismiss durations all count from here.
        loadStartTime = System.currentTimeMillis();
        scheduleTimeout();
        onContextReady(activity);
        rewardedAd.loadAd();
    }

    private void onRevenuePaid(MaxAd ad) {
        // Passes null as the floor when no floor was set, otherwise the two-decimal floor string.
        AdEventReporter.reportMaxRevenue(ad, placement, timeoutMillis, requestLatency, floorPrice == 0 ? null : formatRevenue(floorPrice), ratio);
    }

    private void logAdEvent(MaxAd ad, String source, String reason) {
        if (ad != null) {
            AdEventReporter.reportAdapterCloseTest("rewarded", ad.getNetworkName(), source, ad.getAdUnitId(), reason);
        } else {
            AdEventReporter.reportAdapterCloseTest("rewarded", "", source, "", reason);
        }
    }

    private String formatRevenue(double value) {
        // Formats to two decimals with Locale.US so the separator is always a dot; for example,
        // 2.5 becomes "2.50".
        return String.format(Locale.US, "%.2f", value);
    }
}
