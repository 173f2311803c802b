/*
 * Loads, shows and tracks one Pangle rewarded ad. loadAd stores the load listener, arms a timeout
 * taken from RemoteConfig and requests the ad; a loaded or error result cancels the timer, and the
 * timeout reports a failure if neither arrives first. A loaded ad keeps its bid price, which show
 * reports as the win price before showing the ad on the main thread with the interaction listener.
 * That listener sends each event to AdAnalytics and the TrackerBase. Dismissal releases the ad, so
 * isLoaded turns false and the object must load again before it can be shown again.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import analytics.AdAnalytics;
import config.RemoteConfig;
import app.ads.rewarded.RewardInfo;
import ads2.AppUtils;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

public class PangleRewardedAd2 extends PangleRewardedAd {
    final String adNetworkName = "Pangle";

    @Override
    public void loadAd(BaseAd.AdListener2 callback) {
        // Stored so that the timeout and the SDK callbacks report to the caller of the latest
        // load.
        this.loadCallback = callback;
        this.requestTime = System.currentTimeMillis();
        // Armed before the request, so a request that never answers still ends in a failure.
        scheduleTimeout();

        AdAnalytics.reportAdapterRequest(
                adType,
                adUnitId,
                placement,
                adapterCode,
                timeoutMs
        );
        PAGRewardedRequest request = new PAGRewardedRequest();
        AdLog.debug("OxPangleRewardedAd loadAd : " + adUnitId);
        PAGRewardedAd.loadAd(adUnitId, request, new PAGRewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(PAGRewardedAd ad) {
                AdLog.debug("OxPangleRewardedAd onAdLoaded, " + adUnitId);
                // Cancels the pending timeout so it cannot fail a load that succeeded; this
                // handler holds nothing but timeout posts.
                timeoutHandler.removeCallbacksAndMessages(null);
                rewardedAd = ad;
                Object price = ad.getExtraInfo("price");
                // The price from the SDK's extra info is divided by 1000, so "1500" gives 1.5; a
                // missing or non-numeric value gives 0.
                if (price != null && AppUtils.isDouble(price.toString())) {
                    bidPrice = Double.parseDouble(price.toString()) / 1000;
                } else {
                    bidPrice = 0;
                }
                AdAnalytics.reportAdapterLoaded(
                        adType,
                        adUnitId,
                        placement,
                        elapsedSince(requestTime),
                        "",
                        "Pangle",
                        "pangle",
                        0,
                        0,
                        placementTag,
                        bidPrice,
                        timeoutMs
                );
                if (loadCallback != null) {
                    // Passes this wrapper rather than the SDK object, matching the BaseAd listener
                    // type.
                    loadCallback.onAdLoaded(PangleRewardedAd2.this);
                }
            }

            @Override
            public void onError(PAGErrorModel error) {
                AdLog.debug("OxPangleRewardedAd onError : " + error.getErrorMessage());
                AdAnalytics.reportAdapterFailed(
                        adType,
                        adUnitId,
                        placement,
                        error.getErrorMessage(),
                        elapsedSince(requestTime),
                        timeoutMs
                );
                timeoutHandler.removeCallbacksAndMessages(null);
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(PangleRewardedAd2.this, error.getErrorMessage());
                }
            }

        });
    }


    @Override
    public boolean isLoaded() {
        // True from a successful load until release, which dismissal also triggers.
        return rewardedAd != null;
    }

    @Override
    public void show(String bidId) {
        this.bidId = bidId;
        if (rewardedAd != null) {
            // 竞价胜出，按出价的 0.99 倍上报
            rewardedAd.win(bidPrice > 0.0 ? 0.99 * bidPrice : 0.0);
            // showTime is the start point for the duration reported on close.
            showTime = System.currentTimeMillis();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so the ad is shown from the UI thread whichever thread
            // calls show.
            mainHandler.post(this::showRewardedAd);
        } else if (listener != null) {
            // Without a loaded ad, only the TrackerBase hears of it, with "ad is null".
            listener.reportImpression(adUnitId, "ad is null", bidId, "", "Pangle", "pangle", 0, placementTag, 0);
        }
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            // Reports to the TrackerBase only; the SDK ad is left in place, because release is not
            // called here.
            listener.reportRevenue(adUnitId, placement, elapsedSince(requestTime), null, "Pangle", "", -1, 0, "", bidPrice);
        }
    }


    @Override
    public void release() {
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        // Also cancels a pending timeout, so a released ad reports no late failure.
        timeoutHandler.removeCallbacksAndMessages(null);
    }


    /**
     * requestTime is the start point for the load durations, and showTime for the duration of the
     * shown ad.
     */
    long requestTime, showTime;
    BaseAd.AdListener2 loadCallback;
    private PAGRewardedAd rewardedAd;
    public final Activity activity;
    private String bidId;
    private final TrackerBase listener;
    public final String placement;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * timeouts run on that thread, and construction needs a thread that has a looper.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Set on the SDK ad just before show; each event goes to AdAnalytics with the ad's identifiers
     * and then, when the TrackerBase is present, to it as well.
     */
    private PAGRewardedAdInteractionListener rewardedListener = new PAGRewardedAdInteractionListener() {
        @Override
        public void onAdShowed() {
            AdAnalytics.reportAdapterImpression(
                    adType,
                    adUnitId,
                    placement,
                    null,
                    adNetworkName,
                    "",
                    -1,
                    0,
                    "",
                    bidPrice,
                    timeoutMs,
                    retryDelayMs
            );
            // Revenue is recorded at impression time, using the bid price taken at load.
            AdAnalytics.reportPangleRevenue(adUnitId, bidPrice, adType, adNetworkName, placement, timeoutMs, retryDelayMs);

            if (listener != null) {
                listener.reportClick(adUnitId, bidId, null, "Pangle", "", -1, 0, "", bidPrice);
            }
        }

        @Override
        public void onAdDismissed() {
            AdAnalytics.reportAdapterClose(
                    adType,
                    adUnitId,
                    placement,
                    null,
                    adNetworkName,
                    "",
                    -1,
                    0,
                    "",
                    bidPrice,
                    elapsedSince(showTime),
                    timeoutMs,
                    retryDelayMs
            );
            if (listener != null) {
                listener.reportLoad(adUnitId, bidId, null, "Pangle", "", -1, 0, "", bidPrice, elapsedSince(showTime));
            }
            // Releasing after close drops the SDK ad, so it cannot be shown again.
            release();
        }

        @Override
        public void onUserEarnedReward(PAGRewardItem item) {
            AdAnalytics.reportAdapterGottenCredit(
                    adType,
                    adUnitId,
                    placement,
                    null,
                    adNetworkName,
                    "",
                    -1,
                    "",
                    bidPrice,
                    timeoutMs,
                    retryDelayMs
            );
            if (listener != null) {
                RewardInfo reward = new RewardInfo();
                reward.setLabel("label");
                reward.setCode(0);
                listener.trackAdEvent(reward, adUnitId, bidId, "Pangle", "", -1, "", bidPrice);
            }
        }

        @Override
        public void onUserEarnedRewardFail(int code, String message) {

        }

        @Override
        public void onAdClicked() {
            AdAnalytics.reportAdapterClick(
                    adType,
                    adUnitId,
                    placement,
                    null,
                    adNetworkName,
                    "",
                    -1,
                    "",
                    0,
                    timeoutMs,
                    retryDelayMs
            );
            if (listener != null) {
                listener.reportRequest(adUnitId, bidId, null, "Pangle", "", -1, "", bidPrice);
            }
        }

    };

    public PangleRewardedAd2(String adUnitId, Activity activity, String placement, TrackerBase listener, long timeoutMs) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.placement = placement;
        this.listener = listener;
        this.timeoutMs = timeoutMs;
        // adType feeds every analytics report that this object makes.
        this.adType = "rewarded";
    }

    long elapsedSince(long startTime) {
        // Milliseconds since startTime: a request at 1000 and a callback at 1850 give 850.
        return System.currentTimeMillis() - startTime;
    }

    private void scheduleTimeout() {
        // Uses the remote config value, not timeoutMs, and a value of zero or less disables the
        // timer.
        if (RemoteConfig.getLoadTimeout() <= 0) return;
        // Clearing first keeps a single timer when loadAd is called again.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(this::onLoadTimeout, RemoteConfig.getLoadTimeout());
    }

    private void onLoadTimeout() {
        AdLog.debug("Request OxPangleRewardedAd onAdLoadFailed Adapter request timeout");
        // The message is the adapter code plus "_Floor_Timeout"; a load result that arrives later
        // still reaches the listener, and when the load runs through AdTaskScheduler its forwarder
        // keeps only the first report.
        if (loadCallback != null)
            loadCallback.onAdLoadFailed(this, adapterCode + "_Floor_Timeout");
    }

    private void showRewardedAd() {
        // The listener is set before show so the first impression callback is not missed; show
        // checked rewardedAd for null before posting this.
        this.rewardedAd.setAdInteractionListener(rewardedListener);
        this.rewardedAd.show(activity);
    }
}
