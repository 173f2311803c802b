/*
 * Loads a Smaato rewarded interstitial for a mediation request and maps its events onto the
 * mediation rewarded callbacks. loadAd sets mediation metadata on InterstitialBase, then starts
 * RewardedInterstitial.loadAd with this object as the listener. Once the ad loads, a worker thread
 * waits until it can be presented. It then posts success to the main thread with a show action
 * that calls ad.showAd(). The returned MediationRewardedAdCallback receives the impression, open,
 * video, reward, click and close events. Load failures, expiry and ad errors go to the load
 * callback's onFailure.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMAAdMobRewardedVideoAd implements EventListener {

    private static final String TAG = SMAAdMobRewardedVideoAd.class.getSimpleName();

    @Nullable
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    @Nullable
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    public SMAAdMobRewardedVideoAd() {

    }

    public void loadAd(@NonNull String adSpaceId,
                       @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Loading Smaato rewarded video ad...");

        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // These static calls run on every load, before RewardedInterstitial.loadAd is started.
        InterstitialBase.setMediationNetworkSDKVersion("25.4.0");
        InterstitialBase.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        InterstitialBase.setMediationAdapterVersion("25.4.0");
        InterstitialBase.setMediation(true);



        RewardedInterstitial.loadAd(adSpaceId, this);

    }

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad loaded.");

        // Each loaded ad gets its own single-thread executor, so the availability check runs off
        // the calling thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String> task = () -> {

            // Wait off the main thread until the ad can be shown
            while (true) {

                if (ad.isAvailableForPresentation()) {
                    break;
                }
            }

            // Success is posted from the worker thread to the main looper. The null check runs
            // when the post executes, so after onDestroy no success is reported.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnableCode = () -> {
                if (mediationAdLoadCallback != null) {

                    // The lambda implements MediationRewardedAd, whose show method ignores its
                    // context and calls ad.showAd(). The returned callback is kept for all later
                    // events.
                    mediationRewardedAdCallback = mediationAdLoadCallback.onSuccess(context -> ad.showAd());
                }
            };
            handler.post(runnableCode);

            // The returned value and the Future from submit are never read.
            return "completed.";

        };


        executor.submit(task);

        // shutdown stops new tasks but lets the one already submitted finish; the thread ends
        // after it.
        executor.shutdown();

    }

    @Override
    public void onAdStarted(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad opened.");
        Log.d(TAG, "Smaato rewarded video ad started.");

        // Impression, open and video start are reported together; none of them is reported if
        // success has not been posted yet.
        if (mediationRewardedAdCallback != null) {

            mediationRewardedAdCallback.reportAdImpression();
            mediationRewardedAdCallback.onAdOpened();
            mediationRewardedAdCallback.onVideoStart();
        }
    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad reward.");
        if (mediationRewardedAdCallback != null) {
            // Video completion is reported before the reward, and the reward is always the default
            // item.
            mediationRewardedAdCallback.onVideoComplete();
            mediationRewardedAdCallback.onUserEarnedReward(getDefaultRewardItem());
        }
    }

    @Override
    public void onAdClicked(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad clicked.");

        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad closed.");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull RewardedInterstitialAd ad) {
        Log.d(TAG, "Smaato rewarded video ad expired.");

        if (mediationAdLoadCallback != null) {
            // An expiry goes to the load callback with the internal-error code.
            mediationAdLoadCallback.onFailure(createAdError(RewardedError.INTERNAL_ERROR, "Smaato rewarded video ad expired."));
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull RewardedRequestError exception) {
        String errorMessage = "Smaato rewarded video ad failed to load. Error: " +
                exception.getRewardedError().toString();
        Log.d(TAG, errorMessage);
        if(mediationAdLoadCallback != null) {
            // The rewarded error is converted to a mediation code by createAdError, and the
            // message includes the error name.
            mediationAdLoadCallback.onFailure(createAdError(exception.getRewardedError(), errorMessage));
        }
    }

    @Override
    public void onAdError(@NonNull RewardedInterstitialAd ad, @NonNull RewardedError rewardedError) {
        String errorMessage = "Smaato rewarded video ad error. Error: " + rewardedError.toString();
        Log.d(TAG, errorMessage);

        if(mediationAdLoadCallback != null) {
            // Errors during playback are also reported through the load callback's onFailure, not
            // the rewarded callback.
            mediationAdLoadCallback.onFailure(createAdError(rewardedError, errorMessage));
        }
    }


    public void onDestroy() {

        this.mediationAdLoadCallback = null;
        this.mediationRewardedAdCallback = null;
    }

    private AdError createAdError(@NonNull RewardedError rewardedAdError, String message) {

        final int error;
        // NO_AD_AVAILABLE maps to the no-fill code; INTERNAL_ERROR and any unlisted value map to
        // the internal-error code.
        switch (rewardedAdError) {

            case INVALID_REQUEST:
                error = AdRequest.ERROR_CODE_INVALID_REQUEST;
                break;
            case NETWORK_ERROR:
                error = AdRequest.ERROR_CODE_NETWORK_ERROR;
                break;
            case NO_AD_AVAILABLE:
                error = AdRequest.ERROR_CODE_NO_FILL;
                break;
            case INTERNAL_ERROR:
            default:
                error = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                break;
        }

        final String errorDomain = "com.smaato.android.sdk";


        return new AdError(error, message, errorDomain);
    }

    @NonNull
    private RewardItem getDefaultRewardItem() {

        // Each call builds a new anonymous RewardItem with a fixed amount of 1 and a fixed type
        // constant.
        return new RewardItem() {

            private static final int DEFAULT_REWARD_AMOUNT = 1;
            private static final String DEFAULT_REWARD_TYPE = "";

            @Override
            public int getAmount() {
                return DEFAULT_REWARD_AMOUNT;
            }

            @NonNull
            @Override
            public String getType() {
                return DEFAULT_REWARD_TYPE;
            }
        };
    }
}
