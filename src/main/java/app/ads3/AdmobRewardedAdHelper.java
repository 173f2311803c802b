/*
 * Loads and shows Google Mobile Ads rewarded ads, trying the configured ad unit ids in order until
 * one loads. loadAd resets the index to -1 and posts loadNextAd to the UI thread. Each failure in
 * loadCallback moves on to the next id. A success stores the ad in rewardedAd and attaches the
 * paid and full-screen callbacks. showAd checks the show restriction, readiness and memory limit
 * before it displays the ad 100 ms later. Load, show, click, reward and close events go to
 * AdEventReporter and, when set, to adCallback; paid events go only to the reporter.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;

import ads.analytics.AdEventReporter;

import app.ads3.AdConfig;
import app.ads.rewarded.RewardInfo;
import app.ads.rewarded.RewardedAd2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedAdHelper extends RewardedAd2 {
    /**
     * Holds the loaded ad; non-null means ready to show, and it is cleared on load failure and
     * after dismissal.
     */
    public RewardedAd rewardedAd;

    public AdmobRewardedAdHelper(Activity activity, String adUnitIds) {
        super(activity, adUnitIds);
    }

    /**
     * Requests the ad for the next index of adTypes. The result comes back through loadCallback,
     * which calls this method again through requestAd on failure while ids remain.
     */
    private void loadNextAd() {
        // An empty id list has nothing to request.
        if (this.adTypes.isEmpty()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // priority is -1 after loadAd, so the first request uses index 0; with three ids the
        // requests go 0, 1, 2.
        this.priority++;
        // enabled becomes true only on the last id, for example at priority 2 of three ids.
        this.enabled = !this.adTypes.isEmpty() && this.priority == this.adTypes.size() - 1;
        this.adUnitId = (String) this.adTypes.get(this.priority);
        AdLog.debug("Request AdmobRewardedAdHelper frequency " + this.priority + ", id = " + this.adUnitId);
        AdEventReporter.reportAdapterRequest("rewarded", getAdTypesText(), this.placement, this.priority, this.loadStartTime);
        RewardedAd.load(this.activity, this.adUnitId, adRequest, this.loadCallback);
    }

    /**
     * Does nothing if no ad is stored. The reward listener turns the earned item into a RewardInfo
     * for adCallback.
     */
    private void showLoadedAd(final String placement) {
        if (this.rewardedAd != null) {
            this.rewardedAd.show(this.activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    ResponseInfo responseInfo;
                    // Null-checked because the load-failure and dismiss callbacks clear this
                    // field.
                    if (rewardedAd == null) {
                        responseInfo = null;
                    } else {
                        responseInfo = rewardedAd.getResponseInfo();
                    }
                    String adapterName = null;
                    if (responseInfo != null) {
                        adapterName = responseInfo.getMediationAdapterClassName();
                    }
                    AdEventReporter.reportAdapterGottenCredit("rewarded", adUnitId, placement, null, adapterName, null, 0, null, 0.0, loadStartTime, loadStartTime);
                    if (adCallback != null) {
                        RewardInfo rewardInfo = new RewardInfo();
                        // The reward amount goes in the code field and the reward type in the
                        // label.
                        rewardInfo.setCode(rewardItem.getAmount());
                        rewardInfo.setLabel(rewardItem.getType());
                        adCallback.trackAdEvent(rewardInfo, adUnitId, errorMessage, adapterName, null, 0, null, 0.0);
                    }
                }
            });
        }
    }

    /**
     * Sends the error only to adCallback. It names the mediation adapter when an ad is held and
     * passes the time since lastLoadTime.
     */
    private void reportError(String placement, String message) {
        if (this.adCallback != null) {
            String adapterName = null;
            ResponseInfo responseInfo = this.rewardedAd == null ? null : this.rewardedAd.getResponseInfo();
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }
            this.adCallback.trackAdError(this.adUnitId, message, placement, null, adapterName, null, 0, null, elapsedSince(this.lastLoadTime));
        }
    }

    private void requestAd() {
        // Both the first request and each fall-through from onAdFailedToLoad run loadNextAd on the
        // activity's UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNextAd();
            }
        });
    }

    @Override
    public boolean isAdReady() {
        return this.rewardedAd != null;
    }

    @Override
    public void loadAd(String placement, boolean isAdForced) {
        // Without an activity the call is ignored and nothing is requested.
        if (this.activity != null) {
            this.loadDone = false;
            this.placement = placement;
            // Resetting the index restarts the walk through the ids from the first entry on every
            // load.
            this.priority = -1;
            super.loadAd(placement, isAdForced);
            AdLog.debug("Request AdmobRewardedAdHelper \uff0c" + placement + ", mAdUnitIds : " + this.adTypes);
            requestAd();
        }
    }

    /**
     * Empty; moving on to the next id happens in onAdFailedToLoad instead.
     */
    @Override
    public void retryLoad() {
    }

    @Override
    public void showAd(final String placement) {
        // The restriction check runs before the activity check, so a restricted show is reported
        // even when there is no activity.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.debug("show ad Restrict " + this.adUnitId);
            reportShowRestricted();
        } else if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread, a missing ad reports "Ad Not Ready" to both error paths,
                    // and the memory limit reports and skips the show. Otherwise onAdLoadResult
                    // gets null before the ad is shown.
                    if (!isAdReady()) {
                        reportError(placement, "Ad Not Ready");
                        onAdLoadResult(placement, "Ad Not Ready");
                    } else if (AdConfig.isMemoryLimited("rewarded")) {
                        AdEventReporter.reportMemoryLimited("rewarded", adUnitId, placement, loadStartTime);
                        reportError(placement, "Memory limit reached");
                    } else {
                        onAdLoadResult(placement, null);
                        AdmobRewardedAdHelper.super.showAd(placement);
                        // Handler() binds to the current thread's looper, the UI thread here, so
                        // showLoadedAd runs there 100 ms after super.showAd returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLoadedAd(placement);
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    /**
     * One callback serves every request of this helper, so it reads the current adUnitId,
     * placement and priority fields.
     */
    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Cleared so isAdReady returns false until a later load succeeds.
            rewardedAd = null;
            AdEventReporter.reportAdapterFailed("rewarded", adUnitId, placement, loadAdError.getMessage(), elapsedSince(lastLoadTime), loadStartTime);
            if (adCallback != null) {
                adCallback.reportError(adUnitId, "" + loadAdError.getCode(), loadAdError.getMessage(), placement, elapsedSince(lastLoadTime));
            }
            // Try the next ad unit id, if any is left
            if (priority < adTypes.size() - 1) {
                requestAd();
            }
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // Storing the ad first makes isAdReady true and gives the full-screen callbacks a
            // non-null field to read.
            AdmobRewardedAdHelper.this.rewardedAd = rewardedAd;
            // The callbacks are attached before any show, so impression, click, close and revenue
            // events get reported.
            rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            rewardedAd.setOnPaidEventListener(paidListener);
            // sourceName records which mediation adapter served the ad.
            sourceName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterLoaded("rewarded", adUnitId, placement, elapsedSince(lastLoadTime), null, sourceName, null, 0, 0, null, 0.0, loadStartTime);
            if (adCallback != null) {
                adCallback.onLoad(adUnitId, placement, elapsedSince(lastLoadTime), null, sourceName, null, 0, 0, null, 0.0);
            }
        }
    };
    public final OnPaidEventListener paidListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // Uses "unknown" as the adapter name when no ad is held.
            AdEventReporter.reportGoogleRevenue(adUnitId, "rewarded", rewardedAd != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown", adValue, errorMessage, loadStartTime, loadStartTime);
        }
    };
    /**
     * These callbacks read rewardedAd's response info, so they rely on the field still holding the
     * ad being shown.
     */
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterClose("rewarded", adUnitId, placement, null, adapterName, null, 0, 0, null, 0.0, elapsedSince(rewardAmount), loadStartTime, loadStartTime);
            if (adCallback != null) {
                adCallback.onDismiss(adUnitId, errorMessage, null, adapterName, null, 0, 0, null, 0.0, elapsedSince(rewardAmount));
            }
            // Clearing the field makes isAdReady false, so a new loadAd is needed before the next
            // show.
            rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterShowFailed("rewarded", adUnitId, placement, null, adapterName, null, 0, null, adError.getMessage(), elapsedSince(lastLoadTime), loadStartTime, loadStartTime);
            if (adCallback != null) {
                adCallback.trackAdError(adUnitId, adError.getMessage(), errorMessage, null, adapterName, null, 0, null, elapsedSince(lastLoadTime));
            }
            // When isRewardGranted is set, a failed show marks showPending and forces a fresh load
            // for the same placement, starting again from the first id.
            if (isRewardGranted) {
                showPending = true;
                loadAd(placement, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterImpression("rewarded", adUnitId, placement, null, adapterName, null, 0, 0, null, 0.0, loadStartTime, loadStartTime);
            if (adCallback != null) {
                adCallback.reportClick(adUnitId, errorMessage, null, adapterName, null, 0, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            String adapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterClick("rewarded", adUnitId, placement, null, adapterName, null, 0, null, 0.0, loadStartTime, loadStartTime);
            if (adCallback != null) {
                adCallback.onAdClick(adUnitId, errorMessage, null, adapterName, null, 0, null, 0.0);
            }
        }
    };

}
