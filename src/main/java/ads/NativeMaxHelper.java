/*
 * Loads AppLovin MAX native ads for a placement from the ad unit ids in adTypes, using a fresh
 * MaxNativeAdLoader for each request with extra parameters, listener, revenue listener and
 * placement set. When options is set, a MaxNativeAdView bound to its layout ids is passed in for
 * the SDK to fill; otherwise the SDK supplies its own view. On load, the previous ad is destroyed
 * and the new ad and view are kept for showAd. A failed load is reported and no other id is
 * requested, so each loadAd call tries only index 0. unregisterNetworkListener destroys the ad and
 * the loader and clears all three fields.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.analytics.AdEventReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;
import java.util.Set;

import app.ads3.AdLog;
import app.ads3.AdRestrictManager;

public class NativeMaxHelper extends NativeAdAdapter {
    /**
     * Recreated on every request and destroyed before being replaced.
     */
    public MaxNativeAdLoader maxNativeAdLoader;
    /**
     * Ad from the latest load; it drives isAdReady and getPrice.
     */
    public MaxAd maxAd;
    public View adView;

    public final MaxNativeAdListener maxAdListener = new MaxNativeAdListener() {
        @Override
        public void onNativeAdClicked(MaxAd ad) {
            super.onNativeAdClicked(ad);
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            // latencyMillis holds the number of network responses in the waterfall, or -1 when the
            // ad carries no waterfall info.
            int latencyMillis = waterfall != null ?
                    waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterClick("native", adUnit, placeName, null,
                    ad.getNetworkName(), waterfallName, latencyMillis,
                    ad.getCreativeId(), ad.getRevenue(), loadStartTime,
                    loadStartTime);
            if (eventListener != null) {
                eventListener.reportRequest(adUnit, placeName, null,
                        ad.getNetworkName(), waterfallName, latencyMillis,
                        ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            super.onNativeAdLoadFailed(adUnitId, error);
            AdEventReporter.reportAdapterFailed("native", adUnitId, placeName, error.getMessage(),
                    elapsedSince(lastLoadTime), loadStartTime);
            if (eventListener != null) {
                eventListener.reportError(adUnitId, error.getCode() + "",
                        error.getMessage(), placeName, elapsedSince(lastLoadTime));
            }
        }

        @Override
        public void onNativeAdLoaded(MaxNativeAdView aView, MaxAd ad) {
            super.onNativeAdLoaded(aView, ad);
            // The previously held ad is destroyed through the current loader before being
            // replaced.
            if (maxNativeAdLoader != null && maxAd != null) {
                maxNativeAdLoader.destroy(maxAd);
            }
            // Full width and wrap-content height are set before storing, so showAd's addView uses
            // these params.
            aView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            maxAd = ad;
            adView = aView;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            AdLog.debugWithTag("MaxNativeAdHelper", "Request onAdLoaded, waterfallName == " + waterfallName);
            int latencyMillis = waterfall != null ?
                    waterfall.getNetworkResponses().size() : -1;
            // The waterfall's own latency, or -1 without a waterfall, is passed alongside the
            // response count.
            long loadLatencyMillis = waterfall != null ?
                    waterfall.getLatencyMillis() : -1;

            AdEventReporter.reportAdapterLoaded("native", adUnit, placeName,
                    elapsedSince(lastLoadTime), null, ad.getNetworkName(),
                    waterfallName, latencyMillis, loadLatencyMillis, mediationType,
                    ad.getRevenue(), loadStartTime);
            if (eventListener != null) {
                eventListener.reportRevenue(adUnit, placeName, elapsedSince(lastLoadTime),
                        null, ad.getNetworkName(), waterfallName, latencyMillis, loadLatencyMillis, ad.getCreativeId(),
                        ad.getRevenue());
            }
        }
    };

    public NativeMaxHelper(Activity activity, String placeName) {
        super(activity, placeName);
    }

    @Override
    public void loadAd(String placement, boolean positionFixed) {
        super.loadAd(placement, positionFixed);

        this.placeName = placement;

        // Resetting to -1 makes the increment in loadNextMaxAd request index 0.
        frequencyIndex = -1;
        AdLog.debugWithTag("MaxNativeAdHelper", "Request MaxNativeAdHelper ，" + placement + ", mAdUnitIds : " + adTypes.toString());
        loadNextMaxAd();
    }

    private void loadNextMaxAd() {
        frequencyIndex++;
        // true when the current ad unit is the last one in the list
        enabled = !adTypes.isEmpty() && frequencyIndex == adTypes.size() - 1;
        // adTypes must not be empty, or get(0) throws IndexOutOfBoundsException.
        adUnit = adTypes.get(frequencyIndex);
        AdLog.debugWithTag("MaxNativeAdHelper", "Request MaxNativeAdHelper frequency " + frequencyIndex + ", id = " + adUnit);

        if (maxNativeAdLoader != null) {
            maxNativeAdLoader.destroy();
        }
        maxNativeAdLoader = new MaxNativeAdLoader(adUnit);
        // Extra parameters must be set on the new loader before loadAd, because each request uses
        // a fresh loader.
        setExtraParameters(maxNativeAdLoader);
        maxNativeAdLoader.setNativeAdListener(maxAdListener);
        // Paid revenue callbacks go to reportRevenue, which forwards the ad to reportMaxRevenue.
        maxNativeAdLoader.setRevenueListener(this::reportRevenue);
        // A null or empty placeName leaves the loader's placement unset.
        if (!TextUtils.isEmpty(placeName)) {
            maxNativeAdLoader.setPlacement(placeName);
        }
        onPause();
        logAdEvent("native");
        if (options == null) {
            maxNativeAdLoader.loadAd();
        } else {
            MaxNativeAdView aView = createAdView();
            maxNativeAdLoader.loadAd(aView);
        }
    }

    private void reportRevenue(MaxAd ad) {
        AdEventReporter.reportMaxRevenue(ad, mediaChannel, loadStartTime,
                loadStartTime, null ,0f);
    }

    /**
     * Requires options to be non-null; loadNextMaxAd calls this only in that case. The view is
     * built with the activity context.
     */
    public final MaxNativeAdView createAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(options.getLayoutId())
                .setTitleTextViewId(options.getTitleViewId())
                .setBodyTextViewId(options.getBodyViewId())
                .setIconImageViewId(options.getIconViewId())
                .setMediaContentViewGroupId(options.getMediaViewId())
                .setCallToActionButtonId(options.getCallToActionViewId())
                .setAdvertiserTextViewId(options.getAdvertiserViewId())
                .setOptionsContentViewGroupId(options.getOptionsViewId())
                .build();
        return new MaxNativeAdView(binder, activity);
    }

    @Override
    public void hideAd() {
        // Unlike the Admob helper, the view is hidden whether or not it is attached.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public double getPrice() {
        // Returns the held ad's revenue, or 0 when no ad is held.
        if (isAdReady()) {
            return maxAd.getRevenue();
        }
        return 0;
    }

    @Override
    public void showAd(ViewGroup adContainer, String placeName) {
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.debugWithTag("MaxNativeAdHelper", "show ad Restrict " + adUnit);
            onShowRestricted();
            return;
        }
        if (adView == null) {
            onAdLoadResult(placeName, "Ad Not Ready");
            return;
        }

        if (adContainer == null) {
            onAdLoadResult(placeName, "Ad Container Not Found");
            return;
        }
        onAdLoadResult(placeName, null);
        // An attached view is only made visible again; super.showAd runs only on first attachment.
        if (adView.getParent() != null) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        super.showAd(adContainer, placeName);
    }

    @Override
    public void unregisterNetworkListener() {
        if (maxNativeAdLoader != null && maxAd != null) {
            // The ad is destroyed inside try so that an exception still lets the loader be
            // destroyed and the fields cleared.
            try {
                maxNativeAdLoader.destroy(maxAd);
            } catch (Exception e) {
                AdLog.debugWithTag("MaxNativeAdHelper", "MaxNativeAdHelper destroyAd" + e.getMessage());
            }
        }
        // With these fields cleared, isAdReady returns false and getPrice returns 0 until
        // the next load.
        if (maxNativeAdLoader != null) {
            maxNativeAdLoader.destroy();
        }
        maxNativeAdLoader = null;
        maxAd = null;
        adView = null;
        super.unregisterNetworkListener();
    }

    public void setExtraParameters(MaxNativeAdLoader maxNativeAdLoader) {
        // Each pending entry is copied onto the loader as a key/value extra parameter; an empty
        // map leaves the loader unchanged.
        if (!pendingRequests.isEmpty()) {
            Set<Map.Entry<String, String>> entries = pendingRequests.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                maxNativeAdLoader.setExtraParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public boolean isAdReady() {
        return maxAd != null;
    }
}
