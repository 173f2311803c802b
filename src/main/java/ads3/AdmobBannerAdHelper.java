/*
 * Loads an AdMob banner by working through the inherited mAdUnitIds list in order. load resets the
 * index and calls loadNextAdUnit, which destroys the previous AdView, builds a new paused one and
 * requests an ad. The shared adListener moves on to the next id after each failure until the last
 * id is used. Every lifecycle event is sent to AdAnalytics and, when present, to eventReporter,
 * with the mediation adapter name read from the current view. show places the view in a container
 * after the restriction and block checks, and isReady reports the loaded flag that the listener
 * callbacks set.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import analytics.AdAnalytics;

import app.ads3.AdLog;
import app.ads3.AdRestrictManager;

import config.RemoteConfig;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class AdmobBannerAdHelper extends BaseAdHelper {

    /**
     * A new view replaces this one on each loadNextAdUnit call, and both listeners read whichever
     * view is current when they fire.
     */
    public AdView adView;
    /**
     * Set true here and in resume, and nothing in this class sets it false, so show resumes the
     * view whenever it is true.
     */
    public boolean resumeOnShow = true;
    /**
     * Volatile, so a value written by the ad callbacks is visible to isReady callers on other
     * threads.
     */
    public volatile boolean loaded;

    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // Falls back to "unknown" when there is no view or response info, while the other
            // callbacks pass null in that case.
            String mediationKey = adView == null || adView.getResponseInfo() == null ? "unknown" : adView.getResponseInfo().getMediationAdapterClassName();
            AdAnalytics.logPaidEvent(adUnitId, "banner", mediationKey, adValue, showScene, duration, duration);
        }
    };

    public final AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loaded = true;
            ResponseInfo responseInfo = adView.getResponseInfo();

            String mediationKey = responseInfo != null ?
                    responseInfo.getMediationAdapterClassName() : null;
            // Load time is measured from startTime, and the same elapsed value is sent to the
            // reporter below.
            AdAnalytics.logLoaded("banner", adUnitId, placementName, elapsedSince(startTime), null,
                    mediationKey, null, 0, 0L, null, 0.0, duration);

            if (eventReporter != null && adView != null) {
                eventReporter.onAdLoaded(adUnitId, placementName, elapsedSince(startTime), null,
                        mediationKey, null, 0, 0L, null, 0.0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Cleared on every failure, so isReady stays false while a fallback id is loading.
            loaded = false;
            AdAnalytics.logLoadFailed("banner", adUnitId, placementName, adError.getMessage(),
                    elapsedSince(startTime), duration);

            if (eventReporter != null && adView != null) {
                eventReporter.onAdFailedToLoad(adUnitId, "" + adError.getCode(), adError.getMessage(),
                        placementName, elapsedSince(startTime));
            }

            // fall back to the next ad unit id, if any
            if (frequencyIndex < mAdUnitIds.size() - 1) {
                // With three ids, failures at index 0 and 1 load ids 1 and 2, and a failure at
                // index 2 stops because 2 < 2 is false.
                loadNextAdUnit();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (eventReporter != null) {
                eventReporter.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationKey = responseInfo != null ?
                    responseInfo.getMediationAdapterClassName() : null;
            AdAnalytics.logClick("banner", adUnitId, placementName, null, mediationKey,
                    null, 0, null, 0.0, duration, duration);

            if (eventReporter != null && adView != null) {
                eventReporter.onAdClicked(adUnitId, showScene, null, mediationKey,
                        null, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = adView.getResponseInfo();
            String mediationKey = responseInfo != null ?
                    responseInfo.getMediationAdapterClassName() : null;
            // The close duration is measured from closeTime rather than from startTime.
            AdAnalytics.logClose("banner", adUnitId, placementName, null, mediationKey,
                    null, 0 , 0, null, 0, elapsedSince(closeTime), duration, duration);

            if (eventReporter != null) {
                eventReporter.onAdClosed(adUnitId, placementName, null, mediationKey,
                        null, 0, 0, null, 0, elapsedSince(closeTime));
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = adView.getResponseInfo();
            final String mediationKey = responseInfo != null ?
                    responseInfo.getMediationAdapterClassName() : null;
            // The impression log passes an empty string where the click and close logs pass null.
            AdAnalytics.logImpression("banner", adUnitId, placementName, null, mediationKey,
                    "", 0 ,0, null, 0, duration, duration);

            if (eventReporter != null && adView != null) {
                eventReporter.onAdImpression(adUnitId, showScene, null,
                        mediationKey, "", 0, 0L, null, 0.0);
            }
        }
    };

    public AdmobBannerAdHelper(Activity activity, String placementName) {
        super(activity, placementName);
    }

    @Override
    public void load(String placementName, boolean useDefaultRequest) {
        super.load(placementName, useDefaultRequest);
        loaded = false;
        this.placementName = placementName;
        // Starts at -1 so that the increment in loadNextAdUnit makes the first request use index
        // 0.
        frequencyIndex = -1;
        AdLog.debug("Request AdmobBannerAdHelper ，" + placementName + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadNextAdUnit();
    }

    public final void pauseAdView() {
        if (adView != null) {
            adView.pause();
        }
    }

    public final void loadNextAdUnit() {
        frequencyIndex++;
        // For a list of three ids, this is true only once frequencyIndex reaches 2.
        lastFrequency = !mAdUnitIds.isEmpty() && frequencyIndex == mAdUnitIds.size() - 1;
        adUnitId = (String) mAdUnitIds.get(frequencyIndex);
        AdLog.debug("Request AdmobBannerAdHelper frequency " + frequencyIndex + ", id = " + adUnitId);

        // The previous ad view is destroyed before a new one replaces it.
        if (adView != null) {
            adView.destroy();
        }
        //create new ad view
        adView = new AdView(activity);

        // The new view starts paused, and show resumes it when resumeOnShow is set.
        pauseAdView();

        //set banner size
        adView.setAdSize(getAdSize(activity));
        // The size and ad unit id have to be set before loadAd is called on an AdView.
        adView.setAdUnitId(adUnitId);
        // The same listener instances are attached to every new view, so callbacks always report
        // against the current adUnitId field.
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // The request is tracked before loading begins, once for each id tried.
        trackRequest("banner");
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void hide() {
        if (adView == null) {
            return;
        }
        // The view stays in its container and loaded is left unchanged, so a later show can
        // display it again without a reload.
        adView.setVisibility(View.GONE);
        pauseAdView();
    }

    @Override
    public void resume() {
        resumeOnShow = true;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void show(ViewGroup adContainer, String placementName) {
        // The restriction check runs before the null checks, so a restricted show reaches neither
        // trackShow nor the container.
        if (AdRestrictManager.getInstance().isRestricted("banner")) {
            AdLog.debug("show ad Restrict " + adUnitId);
            onShowRestricted();
            return;
        }
        if (adView == null || adContainer == null) {
            trackShow(placementName, "AdView is null or AdContainer is null");
            return;
        }
        // Failed shows are recorded with a reason, and a not-ready ad is still attached to the
        // container.
        trackShow(placementName, isReady() ? null : "Ad Not Ready");

        // Blocked shows have already been tracked above, then are logged separately and never
        // attached.
        if (RemoteConfig.isAdBlocked("banner")) {
            AdAnalytics.logShowBlocked("banner", adUnitId, placementName, duration);
            return;
        }

        if (resumeOnShow) {
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);
        // detach the ad view from its previous parent before adding it again
        ViewParent parent = adView.getParent();
        if (parent instanceof  ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }

        // Clears the container so that the banner is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The base show runs only after the view is in the container.
        super.show(adContainer, placementName);
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    public final AdSize getAdSize(Context context) {
        // Adaptive sizing needs an Activity to read display metrics, so any other context, or
        // adaptiveSize set false, falls to the fixed banner.
        if (context instanceof Activity && adaptiveSize) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // The width is converted to dp and truncated. For example, 1080 px at density 2.75
            // gives 392.7, so the width is 392.
            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size for the current screen width.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context, adWidth);
        } else {
            // Standard fixed banner size, used when adaptive sizing is off or the context is not
            // an Activity.
            return AdSize.BANNER;
        }
    }
}
