/*
 * Loads and shows Google Mobile Ads interstitials, trying a list of ad unit ids in order until one
 * loads. onLoad resets the index to -1 and calls requestNextAd, which moves the index forward on
 * the UI thread and starts a load. Each load failure in loadCallback moves on to the next id until
 * the last one is reached. A successful load stores the ad in mInterstitialAd and attaches
 * fullScreenCallback and paidListener, so later show, click, dismiss and revenue events go to
 * AdEventReporter and adListener. A non-null mInterstitialAd is the readiness flag; dismissal and
 * load failure clear it.
 */
package ads;

import android.app.Activity;
import android.os.Handler;

import analytics.AdEventReporter;

import config.RemoteConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdHelper extends base.InterstitialAdHelper {
    /**
     * The currently loaded ad, set only in onAdLoaded; null means no ad is ready to show.
     */
    public InterstitialAd mInterstitialAd;

    /**
     * Reports paid revenue for the loaded ad, using "unknown" as the adapter name when the ad has
     * already been cleared.
     */
    public final OnPaidEventListener paidListener = adValue -> {
        String name = mInterstitialAd != null ? mInterstitialAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
        AdEventReporter.reportGoogleRevenue(mAdUnitId, "interstitial", name, adValue, errorMessage, loadStartTime, loadStartTime);
    };

    /**
     * Attached to each ad in onAdLoaded, so its events refer to whatever mInterstitialAd holds at
     * the time they fire.
     */
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            String mediationAdapterName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterClose("interstitial", mAdUnitId, placement, null, mediationAdapterName, null, 0, 0L, null, 0.0,
                    elapsedSince(lastRequestTime), loadStartTime, loadStartTime);
            if (adListener != null) {
                adListener.reportLoad(mAdUnitId, errorMessage, null, mediationAdapterName, null, 0, 0L, null, 0.0, elapsedSince(lastRequestTime));
            }
            // Dropping the shown ad makes isAdReady false, so the same ad is never shown
            // twice.
            mInterstitialAd = null;

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {

            String mediationAdapterName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterShowFailed("interstitial", mAdUnitId, placement, null, mediationAdapterName, null, 0, null, adError.getMessage(), elapsedSince(lastLoadTime) , loadStartTime , loadStartTime);

            if (adListener != null) adListener.reportShowFailed(mAdUnitId, adError.getMessage(), errorMessage, null, mediationAdapterName, null, 0, null, elapsedSince(lastLoadTime));

            // After a failed show with isCrossoverFail set, marks the helper cancelled and starts
            // a fresh load for the same placement with the crossover flag true.
            if (isCrossoverFail) {
                isCancelled = true;
                onLoad(placement, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String mediationAdapterName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdEventReporter.reportAdapterImpression("interstitial", mAdUnitId, placement, null, mediationAdapterName, null, 0, 0L, null, 0.0, loadStartTime, loadStartTime);

            if (adListener != null) adListener.reportClick(mAdUnitId, errorMessage, null, mediationAdapterName, null, 0, 0L, null, 0.0);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            // Both the ad and its response info are checked for null, so a click report still goes
            // out with a null adapter name when no ad is held.
            ResponseInfo responseInfo = mInterstitialAd != null ? mInterstitialAd.getResponseInfo() : null;
            String mediationAdapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventReporter.reportAdapterClick("interstitial", mAdUnitId, placement, null, mediationAdapterName, null, 0, null, 0.0, loadStartTime , loadStartTime);
            if (adListener != null) adListener.reportRequest(mAdUnitId, placement, null, mediationAdapterName, null, 0, null, 0.0);
        }
    };

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        /**
         * Called when an ad request failed.
         **/
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Clears any earlier ad so isAdReady reports false after a failed load.
            mInterstitialAd = null;
            AdEventReporter.reportAdapterFailed("interstitial", mAdUnitId, placement, loadAdError.getMessage(), elapsedSince(lastLoadTime), loadStartTime);
            if (adListener != null) adListener.reportLoadFailed(mAdUnitId, "" + loadAdError.getCode(), loadAdError.getMessage(), placement, elapsedSince(lastLoadTime));
            // Moves to the next id only while ids remain. With three ids, failures at index 0 and
            // 1 each trigger another request, but a failure at index 2 (size - 1) ends the chain.
            if (loadIndex < mAdUnitIds.size() - 1) requestNextAd();
        }

        /**
         * Called when an ad request loaded.
         **/
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // The ad is stored before the callbacks are attached, so isAdReady turns true and the
            // callbacks can read its response info.
            mInterstitialAd = interstitialAd;
            mInterstitialAd.setFullScreenContentCallback(fullScreenCallback);
            mInterstitialAd.setOnPaidEventListener(paidListener);
            ResponseInfo responseInfo = interstitialAd.getResponseInfo();
            mediationAdapterName = responseInfo.getMediationAdapterClassName();
            AdEventReporter.reportAdapterLoaded("interstitial", mAdUnitId, placement, elapsedSince(lastLoadTime), null, mediationAdapterName, null, 0, 0L, null, 0.0, loadStartTime);
            if (adListener != null) adListener.reportRevenue(mAdUnitId, placement, elapsedSince(lastLoadTime), null, mediationAdapterName, null, 0, 0L, null, 0.0);
        }
    };

    public InterstitialAdHelper(Activity act, String id) {
        super(act, id);
    }

    /**
     * Increments loadIndex before reading the list, so the -1 set in onLoad makes the first
     * request use index 0. isLastAdUnit becomes true once the index reaches size - 1; for example,
     * index 1 of a two-id list.
     */
    private void requestNextAd() {
        activity.runOnUiThread(() -> {
            loadIndex++;
            isLastAdUnit = !mAdUnitIds.isEmpty() && loadIndex == mAdUnitIds.size() - 1;
            mAdUnitId = mAdUnitIds.get(loadIndex);
            AdLog.debug("Request AdmobInterstitialAdHelper frequency " + loadIndex + ", id = " + mAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdEventReporter.reportAdapterRequest("interstitial", getAdTypesText(), placement, loadIndex, loadStartTime);
            InterstitialAd.load(activity, mAdUnitId, adRequest, loadCallback);
        });
    }

    @Override
    public void onLoad(String placement, boolean isCrossoverLoad) {
        if (activity == null) return;
        isInterstitialReturned = false;
        this.placement = placement;
        // Resets the walk through the ids so each new load starts again from the first ad unit.
        loadIndex = -1;
        super.onLoad(placement, isCrossoverLoad);
        AdLog.debug("Request AdmobInterstitialAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestNextAd();
    }

    @Override
    public void onAdLoadRequested() {

    }

    @Override
    public void onShowAd(String placement) {
        // A show restriction is checked before the activity null check and before any readiness
        // check, and it hands control to handleShowRestricted.
        if (AdRestrictManager.getInstance().isShowRestricted("interstitial")) {
            AdLog.debug("show ad Restrict " + mAdUnitId);
            handleShowRestricted();
            return;
        }
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // When no ad is held, the caller gets a show failure and a load result that both carry
            // the message "Ad Not Ready".
            if (!isAdReady()) {
                reportShowFailure(placement, "Ad Not Ready");
                onAdLoadResult(placement, "Ad Not Ready");
                return;
            }
            // When the memory limit is reached, the failure is sent to AdEventReporter and
            // adListener, but onAdLoadResult is not called.
            if (RemoteConfig.isMemoryLimitReached("interstitial")) {
                AdEventReporter.reportMemoryLimited("interstitial", mAdUnitId, placement, loadStartTime);
                reportShowFailure(placement, "Memory limit reached");
                return;
            }
            onAdLoadResult(placement,null);
            super.onShowAd(placement);
            // The Handler is created inside runOnUiThread, so it posts to the UI thread's looper.
            // mInterstitialAd is checked again after the 100 ms delay because it may have been
            // cleared in the meantime.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(activity);
                }
            }, 100L);
        });
    }

    @Override
    public boolean isAdReady() {
        return mInterstitialAd != null;
    }

    /**
     * Sends nothing when adListener is null. The adapter name is null when no ad or response info
     * is available.
     */
    public final void reportShowFailure(String placement, String msg) {
        if (adListener != null) {
            ResponseInfo responseInfo = mInterstitialAd == null ? null : mInterstitialAd.getResponseInfo();
            String mediationName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            adListener.reportShowFailed(mAdUnitId, msg, placement, null, mediationName, null, 0, null, elapsedSince(lastLoadTime));
        }
    }
}
