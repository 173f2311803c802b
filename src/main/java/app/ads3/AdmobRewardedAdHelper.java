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

/**
 * Loads rewarded ads by trying the ids in adTypes one after another, in list order, and reports
 * each step to AdEventReporter and adCallback.
 */
public class AdmobRewardedAdHelper extends RewardedAd2 {
    public RewardedAd rewardedAd;

    public AdmobRewardedAdHelper(Activity activity, String s) {
        super(activity, s);
    }

    /**
     * Advances the index before building the request, so priority always names the id being
     * loaded.
     */
    private void loadNextAd() {
        // An empty id list has nothing to request.
        if (this.adTypes.isEmpty()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        this.priority++;
        // Set when the current ad unit id is the last one in the list
        boolean z = true;
        // enabled is true only for the last id: with three ids it is false at index 0 and 1 and
        // true at index 2.
        if (this.adTypes.isEmpty() || this.priority != this.adTypes.size() - 1) {
            z = false;
        }
        this.enabled = z;
        // priority must be a valid index here; loadAd resets it to -1 so the first call reads
        // index 0.
        this.adUnitId = (String) this.adTypes.get(this.priority);
        StringBuilder sb = new StringBuilder();
        sb.append("Request AdmobRewardedAdHelper frequency ");
        sb.append(this.priority);
        sb.append(", id = ");
        sb.append(this.adUnitId);
        AdLog.debug(sb.toString());
        AdEventReporter.reportAdapterRequest("rewarded", getAdTypesText(), this.placement, this.priority, this.loadStartTime);
        // The result arrives in loadCallback, whose failure path calls requestAd again for the
        // next index.
        RewardedAd.load(this.activity, this.adUnitId, adRequest, this.loadCallback);
    }

    /**
     * Does nothing when no ad is held, for example after a dismissal or a failed load has cleared
     * rewardedAd.
     */
    private void showAd2(final String s) {
        if (this.rewardedAd != null) {
            this.rewardedAd.show(this.activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    String str;
                    ResponseInfo responseInfo;
                    // rewardedAd is read again because it can be cleared between show and this
                    // callback; a null ad gives a null adapter name.
                    if (AdmobRewardedAdHelper.this.rewardedAd == null) {
                        responseInfo = null;
                    } else {
                        responseInfo = AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo();
                    }
                    str = null;
                    if (responseInfo != null) {
                        str = responseInfo.getMediationAdapterClassName();
                    }
                    AdEventReporter.reportAdapterGottenCredit("rewarded", AdmobRewardedAdHelper.this.adUnitId, s, null, str, null, 0, null, 0.0, AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
                    if (AdmobRewardedAdHelper.this.adCallback != null) {
                        RewardInfo rewardInfo = new RewardInfo();
                        // The reward amount is stored as the code and the reward type as the
                        // label.
                        rewardInfo.setCode(rewardItem.getAmount());
                        rewardInfo.setLabel(rewardItem.getType());
                        AdmobRewardedAdHelper.this.adCallback.trackAdEvent(rewardInfo, AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.errorMessage, str, null, 0, null, 0.0);
                    }
                }
            });
        }
    }

    /**
     * trackAdError gets the message before the placement, the reverse of this method's argument
     * order.
     */
    private void reportError(String str, String str2) {
        if (this.adCallback != null) {
            String str3 = null;
            ResponseInfo responseInfo = this.rewardedAd == null ? null : this.rewardedAd.getResponseInfo();
            if (responseInfo != null) {
                str3 = responseInfo.getMediationAdapterClassName();
            }
            this.adCallback.trackAdError(this.adUnitId, str2, str, null, str3, null, 0, null, elapsedSince(this.lastLoadTime));
        }
    }

    /**
     * Posts every load to the UI thread, including the next-id request started from
     * onAdFailedToLoad.
     */
    private void requestAd() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobRewardedAdHelper.this.loadNextAd();
            }
        });
    }

    /**
     * True only while a loaded ad is held; it turns false on load failure and after dismissal.
     */
    @Override
    public boolean isNetworkConnected() {
        return this.rewardedAd != null;
    }

    @Override
    public void loadAd(String str, boolean z) {
        // With no activity, nothing is reset or requested.
        if (this.activity != null) {
            this.loadDone = false;
            this.placement = str;
            // Set to -1 so the increment in loadNextAd starts the chain at index 0.
            this.priority = -1;
            super.loadAd(str, z);
            StringBuilder sb = new StringBuilder();
            sb.append("Request AdmobRewardedAdHelper \uff0c");
            sb.append(str);
            sb.append(", mAdUnitIds : ");
            sb.append(this.adTypes.toString());
            AdLog.debug(sb.toString());
            requestAd();
        }
    }

    @Override
    public void retryLoad() {
    }

    @Override
    public void showAd(final String str) {
        // This check runs first, so a restricted show is reported even when activity is null.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            StringBuilder sb = new StringBuilder();
            sb.append("show ad Restrict ");
            sb.append(this.adUnitId);
            AdLog.debug(sb.toString());
            reportShowRestricted();
        } else if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing ad is reported and also passed to onAdLoadResult; a memory limit
                    // is only reported, without onAdLoadResult.
                    if (!AdmobRewardedAdHelper.this.isNetworkConnected()) {
                        AdmobRewardedAdHelper.this.reportError(str, "Ad Not Ready");
                        AdmobRewardedAdHelper.this.onAdLoadResult(str, "Ad Not Ready");
                    } else if (AdConfig.isMemoryLimited("rewarded")) {
                        AdEventReporter.reportMemoryLimited("rewarded", AdmobRewardedAdHelper.this.adUnitId, str, AdmobRewardedAdHelper.this.loadStartTime);
                        AdmobRewardedAdHelper.this.reportError(str, "Memory limit reached");
                    } else {
                        // A null message is passed only on the path that goes on to show.
                        AdmobRewardedAdHelper.this.onAdLoadResult(str, null);
                        AdmobRewardedAdHelper.super.showAd(str);
                        // Handler() binds to the current thread's looper, the UI thread here, so
                        // showAd2 runs there 100 ms after super.showAd returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdmobRewardedAdHelper.this.showAd2(str);
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Cleared so isNetworkConnected returns false until a later load succeeds.
            AdmobRewardedAdHelper.this.rewardedAd = null;
            AdEventReporter.reportAdapterFailed("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, loadAdError.getMessage(), AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime), AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                // The numeric error code is passed on as a string.
                AdmobRewardedAdHelper.this.adCallback.reportError(AdmobRewardedAdHelper.this.adUnitId, "" + loadAdError.getCode(), loadAdError.getMessage(), AdmobRewardedAdHelper.this.placement, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime));
            }
            // Try the next ad unit id, if any is left
            if (AdmobRewardedAdHelper.this.priority < AdmobRewardedAdHelper.this.adTypes.size() - 1) {
                // With three ids, failures at index 0 and 1 request the next one; a failure at
                // index 2 ends the chain.
                AdmobRewardedAdHelper.this.requestAd();
            }
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            AdmobRewardedAdHelper.this.rewardedAd = rewardedAd;
            // Listeners are attached on load, before any show, so every later full-screen and paid
            // event reaches this helper.
            AdmobRewardedAdHelper.this.rewardedAd.setFullScreenContentCallback(AdmobRewardedAdHelper.this.fullScreenCallback);
            AdmobRewardedAdHelper.this.rewardedAd.setOnPaidEventListener(AdmobRewardedAdHelper.this.paidListener);
            AdmobRewardedAdHelper.this.sourceName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterLoaded("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime), null, AdmobRewardedAdHelper.this.sourceName, null, 0, 0, null, 0.0, AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                AdmobRewardedAdHelper.this.adCallback.onLoad(AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime), null, AdmobRewardedAdHelper.this.sourceName, null, 0, 0, null, 0.0);
            }
        }
    };
    public final OnPaidEventListener paidListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // Falls back to "unknown" when the ad has already been cleared.
            AdEventReporter.reportGoogleRevenue(AdmobRewardedAdHelper.this.adUnitId, "rewarded", AdmobRewardedAdHelper.this.rewardedAd != null ? AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown", adValue, AdmobRewardedAdHelper.this.errorMessage, AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
        }
    };
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Needs rewardedAd to still be set; it is cleared only at the end of this method,
            // after the adapter name is read.
            String adapterName = AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterClose("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, null, adapterName, null, 0, 0, null, 0.0, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.rewardAmount), AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                AdmobRewardedAdHelper.this.adCallback.onDismiss(AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.errorMessage, null, adapterName, null, 0, 0, null, 0.0, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.rewardAmount));
            }
            // Once cleared, showAd reports Ad Not Ready until a new load succeeds.
            AdmobRewardedAdHelper.this.rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            String adapterName = AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterShowFailed("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, null, adapterName, null, 0, null, adError.getMessage(), AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime), AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                AdmobRewardedAdHelper.this.adCallback.trackAdError(AdmobRewardedAdHelper.this.adUnitId, adError.getMessage(), AdmobRewardedAdHelper.this.errorMessage, null, adapterName, null, 0, null, AdmobRewardedAdHelper.this.elapsedSince(AdmobRewardedAdHelper.this.lastLoadTime));
            }
            if (AdmobRewardedAdHelper.this.isRewardGranted) {
                // showPending is set before loadAd, so it is already true when the new load
                // starts; nothing reloads when isRewardGranted is false.
                AdmobRewardedAdHelper.this.showPending = true;
                AdmobRewardedAdHelper.this.loadAd(AdmobRewardedAdHelper.this.placement, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String adapterName = AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterImpression("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, null, adapterName, null, 0, 0, null, 0.0, AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                AdmobRewardedAdHelper.this.adCallback.reportClick(AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.errorMessage, null, adapterName, null, 0, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            String adapterName = AdmobRewardedAdHelper.this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterClick("rewarded", AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.placement, null, adapterName, null, 0, null, 0.0, AdmobRewardedAdHelper.this.loadStartTime, AdmobRewardedAdHelper.this.loadStartTime);
            if (AdmobRewardedAdHelper.this.adCallback != null) {
                AdmobRewardedAdHelper.this.adCallback.onAdClick(AdmobRewardedAdHelper.this.adUnitId, AdmobRewardedAdHelper.this.errorMessage, null, adapterName, null, 0, null, 0.0);
            }
        }
    };

}
