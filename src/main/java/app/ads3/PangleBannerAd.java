/*
 * Loads and shows one Pangle banner as a BaseAd. loadAd records the request time and, once the
 * Pangle SDK is initialised (initialising it first if needed), arms a timeout and starts the SDK
 * load with a PangleLoadListener. That listener fills in loaded, bannerAd and price, then cancels
 * the timeout. showAd later places the banner view in a container on the main thread, sends a win
 * notice and attaches interactionCallback for show, click and close reporting. The handler field
 * is shared by the timeout and the listener, so clearing it cancels a pending timeout.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ads.analytics.AdEventReporter;

import ads2.AppUtils;

import config.RemoteConfig;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public class PangleBannerAd extends BaseAd {
    public final String sdkName = "Pangle";
    public final Activity activity;
    public final String unitId;
    public final AdViewCallback eventListener;
    public PAGBannerAd bannerAd;
    /**
     * Written by PangleLoadListener and read through isLoaded, possibly from another thread;
     * volatile makes the write visible to that thread.
     */
    public volatile boolean loaded;
    public ViewGroup adContainer;
    /**
     * requestTime is the base for load and show-failure elapsed times; showTime, set when the view
     * is placed, is the base for the close duration.
     */
    public long requestTime;
    public long showTime;
    public String scene;
    /**
     * new Handler() binds to the looper of the thread that constructs the ad, so construction
     * needs a looper thread such as the main thread.
     */
    public final Handler handler = new Handler();
    public AdListener2 adListener;
    /**
     * Each callback logs and reports an adapter event with the format, ids and timing fields. Show
     * and close carry the loaded price, while a click carries 0.0.
     */
    public PAGBannerAdInteractionCallback interactionCallback = new PAGBannerAdInteractionCallback() {
        @Override
        public void onAdShowed() {
            super.onAdShowed();
            AdLog.debug("OxPangleBannerAd onAdShowed, " + slotId);

            AdEventReporter.reportAdapterImpression(
                    format,
                    slotId,
                    unitId,
                    null, sdkName, "", -1, 0, "",
                    price,
                    timeoutMillis, requestLatency);
            if (eventListener != null) {
                eventListener.reportClick(slotId, scene, null, sdkName, "", -1, 0, "", price);
            }
        }

        @Override
        public void onAdShowFailed(PAGErrorModel pagErrorModel) {
            super.onAdShowFailed(pagErrorModel);
            AdLog.debug("OxPangleBannerAd onAdShowFailed, " + slotId);
            // The elapsed time here is measured from the load request, not from showAd.
            AdEventReporter.reportAdapterShowFailed(
                    format,
                    slotId,
                    unitId,
                    null, sdkName, "", -1, "",
                    pagErrorModel.getErrorMessage(),
                    getElapsedMillis(requestTime),
                    timeoutMillis, requestLatency);
            if (eventListener != null) {
                eventListener.reportImpression(slotId, pagErrorModel.getErrorMessage(), scene, null, sdkName, "", -1, "", getElapsedMillis(requestTime));
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdLog.debug("OxPangleBannerAd onAdClicked, " + slotId);

            AdEventReporter.reportAdapterClick(
                    format, slotId, unitId, null, sdkName, "", -1, "", 0.0,
                    timeoutMillis, requestLatency);
            if (eventListener != null) {
                eventListener.reportRequest(slotId, scene, null, sdkName, "", -1, "", price);
            }
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            AdLog.debug("OxPangleBannerAd onAdDismissed, " + slotId);
            // The duration runs from showTime, so it covers the span from the banner being placed
            // until it is dismissed.
            AdEventReporter.reportAdapterClose(
                    format, slotId, unitId, null,
                    sdkName, "", -1, 0, "",
                    price, getElapsedMillis(showTime),
                    timeoutMillis, requestLatency);
            if (eventListener != null) {
                eventListener.reportLoad(slotId, scene, null, sdkName, "", -1, 0, "", price, getElapsedMillis(showTime));
            }
        }
    };

    /**
     * price starts at 0 and changes only when a load succeeds; format is set to banner for every
     * report.
     */
    public PangleBannerAd(String slotId, Activity activity, String unitId, AdViewCallback eventListener, long timeoutMillis) {
        this.slotId = slotId;
        this.activity = activity;
        this.unitId = unitId;
        this.eventListener = eventListener;
        this.timeoutMillis = timeoutMillis;
        this.format = "banner";
    }

    /**
     * With no loaded banner or no container, this reports "ad is null" to eventListener and
     * returns. Otherwise the view work is posted to the main thread.
     */
    public void showAd(ViewGroup adContainer, String scene) {
        this.scene = scene;
        if (bannerAd == null || adContainer == null) {
            AdLog.debug("OxPangleBannerAd showAd failed, mBannerAd or adContainer is null");
            if (eventListener != null) {
                eventListener.reportImpression(slotId, "ad is null", this.scene, null, sdkName, "", -1, "", getElapsedMillis(requestTime));
            }
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            // destroy() may have run since showAd; then there is nothing left to show.
            if (bannerAd == null) {
                return;
            }
            this.adContainer = adContainer;
            this.adContainer.setVisibility(View.VISIBLE);
            // The win is sent at 99% of the loaded price, so 2.5 becomes 2.475; a price of 0 or
            // below sends 0.
            bannerAd.win(price > 0 ? price * 0.99 : 0);
            this.showTime = System.currentTimeMillis();
            bannerAd.setAdInteractionListener(interactionCallback);

            View bannerView = bannerAd.getBannerView();
            if (bannerView != null) {
                // 先从现有父容器中移除bannerView，以避免重复添加
                ViewParent parent = bannerView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(bannerView);
                }
                // Other children are cleared so that the container holds only this banner.
                adContainer.removeAllViews();
                adContainer.addView(bannerView);
            }
        });


    }

    /**
     * Both values are epoch milliseconds; a base that was never set (0) gives the full current
     * epoch time.
     */
    public long getElapsedMillis(long realTime) {
        return System.currentTimeMillis() - realTime;
    }

    /**
     * Drops the banner reference and cancels any pending timeout. A showAd block already posted to
     * the main thread sees the null and does nothing.
     */
    public void destroy() {
        if (bannerAd != null) {
            bannerAd = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Has no effect until showAd's main-thread block has stored a container.
     */
    public void hide() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The timeout comes from RemoteConfig, not from the timeoutMillis field, and zero or below
     * disables it. Clearing the handler first keeps at most one timer per ad. For sortOrder 3 the
     * failure reason is "3_Floor_Timeout". The SDK load keeps running, so a late onAdLoaded can
     * still follow.
     */
    public final void startTimeout() {
        long timeout = RemoteConfig.getTimeoutMillis();
        if (timeout <= 0) return;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            AdLog.debug("Request OxPangleBannerAd onAdLoadFailed Adapter request timeout");
            if (adListener != null) {
                adListener.onAdLoadFailed(this, sortOrder + "_Floor_Timeout");
            }
        }, timeout);
    }

    @Override
    public void loadAd(AdListener2 listener) {
        this.adListener = listener;
        // loaded is reset first, so isLoaded stays false for the whole request.
        this.loaded = false;
        this.requestTime = System.currentTimeMillis();
        // This runs either at once or as the SDK init callback, so the timeout starts only after
        // initialisation, while requestTime already counts the init time.
        Runnable loadRunnable = () -> {
            startTimeout();
            AdEventReporter.reportAdapterRequest(format, slotId, unitId, sortOrder, this.timeoutMillis);
            // The banner is anchored adaptive for the current orientation, sized to the screen
            // width in dp.
            PAGBannerSize adSize = PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, AppUtils.getScreenWidthDp(activity));
            PAGBannerRequest request = new PAGBannerRequest(adSize);
            PAGBannerAd.loadAd(slotId, request, new PangleLoadListener(this));
        };

        if (PangleSdkManager.getInstance().isInitialized()) {
            loadRunnable.run();
        } else {
            PangleSdkManager.getInstance().init(activity, loadRunnable);
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
