/*
 * Loads Google Mobile Ads native ads for a placement by walking the ordered ad unit ids in adTypes
 * from the first, and moves to the next id each time a load fails until the last id has been
 * tried. A successful load replaces the held NativeAd and builds a NativeAdView from the layout
 * ids in options. The shared adListener and paidEventListener read whichever ad is current to
 * attach the mediation adapter name to click, close, impression, failure and revenue reports.
 * loadAd starts the chain, showAd puts the built view into a container, and
 * unregisterNetworkListener destroys the ad and clears both fields.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ads.analytics.AdEventReporter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ads3.AdLog;
import app.ads3.AdRestrictManager;

public class NativeAdmobHelper extends NativeAdAdapter {


    /**
     * The ad from the latest successful load; it is replaced on each load and set to null by
     * unregisterNetworkListener.
     */
    public NativeAd nativeAd;
    /**
     * View built for nativeAd; it stays null when options is null even though nativeAd is set.
     */
    public NativeAdView nativeAdView;

    /**
     * Attached to every loaded ad in the forNativeAd callback; the adapter name falls back to
     * "unknown" only when no ad or response info is held.
     */
    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            String mediationAdapterClassName = "unknown";
            if (nativeAd != null && nativeAd.getResponseInfo() != null) {
                mediationAdapterClassName = nativeAd.getResponseInfo().getMediationAdapterClassName();
            }
            AdEventReporter.reportGoogleRevenue(adUnit, "native", mediationAdapterClassName,
                    adValue, mediaChannel, loadStartTime, loadStartTime);
        }
    };

    /**
     * One listener is shared by every AdLoader this helper builds, so a failure here drives the
     * walk to the next ad unit id.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            String networkName = null;
            if (nativeAd != null) {
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                if (responseInfo != null) {
                    networkName = responseInfo.getMediationAdapterClassName();
                }
            }
            // Click, close and impression all read the adapter name from the current ad and leave
            // it null when no ad or response info is present.
            AdEventReporter.reportAdapterClick("native", adUnit, placeName, null, networkName, null,
                    0, null, 0d, loadStartTime, loadStartTime);
            if (eventListener != null) {
                eventListener.reportRequest(adUnit, placeName, null, networkName, null,
                        0, null, 0d);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            String networkName = null;
            if (nativeAd != null) {
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                if (responseInfo != null) {
                    networkName = responseInfo.getMediationAdapterClassName();
                }
            }
            // Close timing is measured from lastRequestTime, while load failure and load success
            // measure from lastLoadTime.
            AdEventReporter.reportAdapterClose("native", adUnit, placeName, null, networkName, null,
                    0, 0, null, 0d, elapsedSince(lastRequestTime), loadStartTime, loadStartTime);
            if (eventListener != null) {
                eventListener.reportLoad(adUnit, placeName, null, networkName, null, 0,
                        0,null,0d,elapsedSince(lastRequestTime));
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            AdEventReporter.reportAdapterFailed("native", adUnit, placeName, loadAdError.getMessage(),
                    elapsedSince(lastLoadTime), loadStartTime);
            if (eventListener != null) {
                eventListener.reportError(adUnit, loadAdError.getCode() + "",
                        loadAdError.getMessage(), placeName, elapsedSince(lastLoadTime));
            }
            // Advances only while a later id exists: with three ids, failures at index 0 and 1
            // load index 1 and 2, and a failure at index 2 ends the walk.
            if (frequencyIndex < adTypes.size() - 1) {
                loadNextAd();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            String networkName = null;
            if (nativeAd != null) {
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                if (responseInfo != null) {
                    networkName = responseInfo.getMediationAdapterClassName();
                }
            }
            AdEventReporter.reportAdapterImpression("native", adUnit, placeName, null, networkName, null,
                    0, 0, null, 0d, loadStartTime,
                    loadStartTime);
            if (eventListener != null) {
                eventListener.reportClick(adUnit, placeName, null, networkName, null, 0,
                        0, null, 0d);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (eventListener != null) {
                eventListener.onAdOpened();
            }
        }
    };

    public NativeAdmobHelper(Activity activity, String placeName) {
        super(activity, placeName);
    }

    private void loadNextAd() {
        frequencyIndex++;
        // true when the current ad unit is the last one in the list
        enabled = !adTypes.isEmpty() && frequencyIndex == adTypes.size() - 1;
        // adTypes must hold at least one id here, since with an empty list get(0) throws
        // IndexOutOfBoundsException.
        adUnit = adTypes.get(frequencyIndex);
        AdLog.debug("Request AdmobNativeAdHelper frequency " + frequencyIndex + ", id = " + adUnit);

        // A new AdLoader is built for each id in the walk; the lambda parameter nativeAd shadows
        // the field, so this.nativeAd below is the field.
        AdLoader adLoader = new AdLoader.Builder(activity.getApplicationContext(), adUnit)
                .forNativeAd(nativeAd -> {
                    // Keeps only the most recent ad; the one held before is destroyed. The view is
                    // null when no layout options are set, and showAd then reports the ad as not
                    // ready.
                    if (this.nativeAd != null) {
                        this.nativeAd.destroy();
                    }
                    this.nativeAd = nativeAd;
                    // The view is built with the application context rather than the activity.
                    this.nativeAdView = createNativeAdView(activity.getApplicationContext(), nativeAd);

                    this.nativeAd.setOnPaidEventListener(paidEventListener);
                    ResponseInfo responseInfo = nativeAd.getResponseInfo();
                    String networkName = null;
                    if (responseInfo != null) {
                        networkName = responseInfo.getMediationAdapterClassName();
                    }
                    AdEventReporter.reportAdapterLoaded("native", adUnit, placeName,
                            elapsedSince(lastLoadTime), null, networkName, null, 0,
                            0, null, 0d, loadStartTime);
                    if (eventListener != null) {
                        eventListener.reportRevenue(adUnit, placeName, elapsedSince(lastLoadTime),
                                null, networkName, null, 0,
                                0, null, 0d);
                    }
                })
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        AdRequest.Builder builder = new AdRequest.Builder();
        // The event is logged before the request goes out, so it is recorded once for each id
        // tried.
        logAdEvent("native");
        adLoader.loadAd(builder.build());
    }

    @Override
    public void loadAd(String placement, boolean positionFixed) {
        super.loadAd(placement, positionFixed);
        this.placeName = placement;
        // Resetting to -1 makes the increment in loadNextAd request index 0 first.
        frequencyIndex = -1;
        AdLog.debug("Request AdmobNativeAdHelper ，" + placement + ", mAdUnitIds : " + adTypes.toString());
        loadNextAd();
    }

    @Override
    public void hideAd() {
        // Only a view that is already attached is hidden; showAd makes it visible again.
        if (nativeAdView != null && nativeAdView.getParent() != null) {
            nativeAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showAd(ViewGroup adContainer, String placeName) {
        // Checks run in this order: show restriction, then a built view, then a container;
        // onAdLoadResult with a null message marks success.
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.debug("show ad Restrict " + adUnit);
            onShowRestricted();
            return;
        }
        if (nativeAdView == null) {
            onAdLoadResult(placeName, "Ad Not Ready");
            return;
        }

        if (adContainer == null) {
            onAdLoadResult(placeName, "Ad Container Not Found");
            return;
        }
        onAdLoadResult(placeName, null);
        // A view that is already attached anywhere is only made visible again, and super.showAd is
        // not called a second time.
        if (nativeAdView.getParent() != null) {
            if (nativeAdView.getVisibility() == View.GONE) {
                nativeAdView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Removing the container's children first leaves the ad view as its only child.
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        nativeAdView.setVisibility(View.VISIBLE);
        super.showAd(adContainer, placeName);

    }

    @Override
    public void unregisterNetworkListener() {
        // Destroys and drops the SDK ad and drops the view, so showAd reports not ready and
        // isAdReady false until another ad loads.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        nativeAdView = null;
        super.unregisterNetworkListener();
    }

    public final NativeAdView createNativeAdView(Context context, NativeAd nativeAd) {
        if (options == null) {
            return null;
        }
        // The layout is inflated with no parent, then wrapped in a new NativeAdView so the SDK can
        // track the asset views inside it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adView = inflater.inflate(options.getLayoutId(), null);
        NativeAdView nativeAdView = new NativeAdView(context);
        nativeAdView.addView(adView);
        // Each asset view is optional: an id not found in the layout leaves that asset unset and
        // unregistered.
        TextView headlineView = nativeAdView.findViewById(options.getTitleViewId());
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(headlineView);
        }
        TextView bodyView = nativeAdView.findViewById(options.getBodyViewId());
        if (bodyView != null) {
            bodyView.setText(nativeAd.getBody());
            nativeAdView.setBodyView(bodyView);
        }
        TextView ctaButton = nativeAdView.findViewById(options.getCallToActionViewId());
        if (ctaButton != null) {
            ctaButton.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(ctaButton);
        }
        ImageView iconView = nativeAdView.findViewById(options.getIconViewId());
        if (iconView != null) {
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            // The icon view is registered even when the ad has no icon, in which case its drawable
            // is left as the layout set it.
            nativeAdView.setIconView(iconView);
        }

        MediaView mediaView = findOrWrapMediaView(nativeAdView.findViewById(options.getMediaViewId()));
        if (mediaView != null) {
            nativeAdView.setMediaView(mediaView);
        }
        // setNativeAd comes last, after every asset view has been registered on the ad view.
        nativeAdView.setNativeAd(nativeAd);
        return nativeAdView;
    }

    // Returns the view itself if it is a MediaView; otherwise hides it and inserts a MediaView right after it
    public static MediaView findOrWrapMediaView(View mediaView) {
        if (mediaView == null) {
            return null;
        }
        if (mediaView instanceof MediaView) {
            return (MediaView) mediaView;
        }
        Context context = mediaView.getContext();
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        MediaView newMediaView = new MediaView(context.getApplicationContext());
        // The view is expected to have a ViewGroup parent; the new MediaView goes at index + 1
        // with the original's layout params.
        ViewGroup parent = (ViewGroup) mediaView.getParent();
        int index = parent.indexOfChild(mediaView);
        // INVISIBLE rather than GONE keeps the original's space in the layout, next to the
        // MediaView that replaces it.
        mediaView.setVisibility(View.INVISIBLE);
        parent.addView(newMediaView, index + 1, layoutParams);
        return newMediaView;
    }

    @Override
    public boolean isAdReady() {
        // True whenever an ad is held, even when no view was built because options is null.
        return nativeAd != null;
    }
}
