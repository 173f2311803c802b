/*
 * Adapts a Pangle interstitial to BaseAdController. loadAd starts an optional timeout, reports the
 * request and asks the Pangle SDK for an ad. The load callbacks cancel the timeout, store the ad
 * and its price, report the outcome and notify the stored listener. show places a bid, then on the
 * main thread attaches interactionCallback and displays the ad. That callback reports clicks,
 * impressions, revenue, closes and show failures both to AdEventReporter and to the AdCallback.
 * Closing or failing to show calls reset, which drops the ad so isLoaded turns false.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads2.AdEventReporter;
import app.ads3.AdConfig;
import ads2.AppUtils;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public class PangleInterstitialAd extends BaseAdController {

    public PAGInterstitialAd interstitialAd;

    public long loadStartTime;

    public long showStartTime;

    public BaseAd.AdListener2 listener;

    public String bidToken;

    /**
     * Created with the no-arg constructor, so it is bound to the Looper of the thread that
     * constructs this object, and that thread must have one. It only carries the load timeout.
     */
    public final Handler handler = new Handler();

    public final String networkName;

    public final Activity activity;

    public final String placementId;

    public final AdCallback callback;

    public PangleInterstitialAd(String adUnitId, Activity activity, String adPositionId, AdCallback callback, long createTime) {
        networkName = "Pangle";
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.placementId = adPositionId;
        this.callback = callback;
        this.createTime = createTime;

        adType = "interstitial";
    }


    /**
     * The reported failure reason is the sort order plus "_Floor_Timeout"; with a sort order of 2
     * it reads 2_Floor_Timeout.
     */
    private void onLoadTimeout() {
        AdLog.debug("Request OxPangleInterstitialAd onAdLoadFailed Adapter request timeout");
        if (listener != null) listener.onAdLoadFailed(
                this, sortOrder + "_Floor_Timeout"
        );
    }

    /**
     * A timeout of zero or less means no timer. Otherwise any pending timer is dropped first, so
     * only the latest load can time out.
     */
    private void startTimeoutTimer() {
        AdLog.debug("OxPangleInterstitialAd TimeOut " + AdConfig.getAdapterTimeout());
        if (AdConfig.getAdapterTimeout() <= 0) return;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
                this::onLoadTimeout,
                AdConfig.getAdapterTimeout());
    }

    /**
     * Wall-clock milliseconds since the given start time.
     */
    public long elapsedSince(long startTime) {
        return (System.currentTimeMillis() - startTime);
    }

    @Override
    public void loadAd(BaseAd.AdListener2 listener) {
        this.listener = listener;
        loadStartTime = System.currentTimeMillis();
        startTimeoutTimer();

        AdEventReporter.reportAdapterRequest(adType, adUnitId, placementId, sortOrder, createTime);

        PAGInterstitialRequest request = new PAGInterstitialRequest();
        PAGInterstitialAd.loadAd(adUnitId, request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                AdLog.debug("OxPangleInterstitialAd onAdLoaded, " + adUnitId);

                handler.removeCallbacksAndMessages(null);

                interstitialAd = pagInterstitialAd;

                // Pangle's price extra is divided by 1000, so "2500" becomes 2.5. A missing or
                // non-numeric value gives 0.
                Object priceObj = interstitialAd.getExtraInfo("price");

                if (priceObj != null && AppUtils.isDouble(priceObj.toString())) {
                    price = Double.parseDouble(priceObj.toString()) / 1000.0;
                } else {
                    price = 0;
                }

                AdEventReporter.reportAdapterLoaded(adType,
                        adUnitId, placementId,
                        elapsedSince(loadStartTime),
                        "", "Pangle", "", 0, 0L, bidCode, price, createTime);

                if (PangleInterstitialAd.this.listener != null) PangleInterstitialAd.this.listener.onAdLoaded(PangleInterstitialAd.this);
            }

            @Override
            public void onError(int code, String message) {
                AdLog.debug("OxPangleInterstitialAd onError : " + message);
                AdEventReporter.reportAdapterFailed(adType, adUnitId,
                        placementId, message,
                        elapsedSince(loadStartTime),
                        createTime);
                handler.removeCallbacksAndMessages(null);
                if (PangleInterstitialAd.this.listener != null) PangleInterstitialAd.this.listener.onAdLoadFailed(
                        PangleInterstitialAd.this, message
                );
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void show(String bidToken) {
        if (interstitialAd != null) {
            this.bidToken = bidToken;
            // Bids 99% of the load price, so 2.5 becomes 2.475. A price of 0 or less bids 0.
            interstitialAd.win(price > 0 ? price * 0.99 : 0.0);
            showStartTime = System.currentTimeMillis();

            // Attaching the listener and showing are posted to the main looper, so showing happens
            // on the main thread whichever thread calls show.
            new Handler(Looper.getMainLooper()).post(() -> {
                interstitialAd.setAdInteractionListener(interactionCallback);
                interstitialAd.show(activity);
            });
        } else {
            // With no loaded ad, the failure goes to the callback with the reason "ad is null".
            // bidToken is not updated on this path, so the token reported is the one from an
            // earlier show, or null.
            if (callback != null) callback.reportImpression(adUnitId, "ad is null", this.bidToken, "", "Pangle",
                    "pangle", 0, bidCode, 0L);
        }
    }

    @Override
    public void dismiss() {
        // Reports to the callback with the time measured from load start and the stored price.
        if (callback != null)
            callback.reportRevenue(adUnitId, placementId, elapsedSince(loadStartTime), null, "Pangle",
                    "", -1, 0L, "", price);
    }

    @Override
    public void reset() {
        // Clearing the ad makes isLoaded false, so a new loadAd is needed before the next show.
        // Any pending timeout is cancelled too.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Initialized as a field, so it exists before any show attaches it. Its handlers read the
     * bidToken set by show and the price set at load.
     */
    public PAGInterstitialAdInteractionCallback interactionCallback = new PAGInterstitialAdInteractionCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdEventReporter.reportAdapterClick(adType,
                    adUnitId, placementId,
                    null, "Pangle", "",
                    -1, "", 0.0, createTime, timeout
            );
            if (callback != null)
                callback.reportRequest(adUnitId, bidToken, null,
                        "Pangle", "", -1, "",
                        price);
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            // Close time is measured from showStartTime, which show sets.
            AdEventReporter.reportAdapterClose(adType,
                    adUnitId, placementId,
                    null, "Pangle", "",
                    -1, 0L, "", price, elapsedSince(showStartTime), createTime, timeout
            );
            if (callback != null)
                callback.reportLoad(adUnitId, bidToken, null,
                        "Pangle", "", -1, 0L, "",
                        price, elapsedSince(showStartTime)
                );

            reset();
        }

        @Override
        public void onAdShowed() {
            super.onAdShowed();

            AdLog.debug("OxPangleInterstitialAd onAdShowed ");

            //展示打点
            AdEventReporter.reportAdapterImpression(adType,
                    adUnitId, placementId,
                    null, "Pangle", "",
                    -1, 0L, "", price, createTime, timeout
            );
            //提交 pangle 广告收益
            AdEventReporter.reportPangleRevenue(adUnitId, price, adType, "Pangle", placementId, createTime, timeout);

            if (callback != null)
                callback.reportClick(adUnitId, bidToken, null,
                        "Pangle", "", -1, 0L, "",
                        price);

        }

        @Override
        public void onAdShowFailed(PAGErrorModel pagErrorModel) {
            // Failure timing here is measured from load start, not from show start.
            AdLog.debug("OxPangleInterstitialAd onAdShowFailed " + pagErrorModel.getErrorMessage());
            super.onAdShowFailed(pagErrorModel);
            AdEventReporter.reportAdapterShowFailed(adType, adUnitId, placementId,
                    null, "Pangle", "",
                    -1, "", pagErrorModel.getErrorMessage(),
                    elapsedSince(loadStartTime), createTime, timeout
            );
            if (callback != null)
                callback.reportImpression(adUnitId, pagErrorModel.getErrorMessage(), bidToken,
                        null, "Pangle", "", -1, "",
                        elapsedSince(loadStartTime)
                );

            reset();
        }
    };

}
