/*
 * Receives the Pangle load result for one PangleBannerAd and writes it back into that ad's fields.
 * It cancels the ad's pending timeout through the shared handler, reports the outcome and forwards
 * it to the ad's AdListener2.
 */
package app.ads3;

import ads.analytics.AdEventReporter;

import ads2.AppUtils;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;

public class PangleLoadListener implements PAGBannerAdLoadListener {

    private final PangleBannerAd owner;

    public PangleLoadListener(PangleBannerAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(PAGBannerAd pagBannerAd) {
        AdLog.debug("OxPangleBannerAd onAdLoaded, " + owner.slotId);
        owner.loaded = true;
        owner.handler.removeCallbacksAndMessages(null);
        owner.bannerAd = pagBannerAd;
        Object priceExtra = pagBannerAd.getExtraInfo("price");
        // The SDK's price extra is divided by 1000, so "1500" becomes 1.5. A missing or
        // non-numeric value gives 0, and showAd then sends a win of 0.
        if (priceExtra != null && AppUtils.isDouble(priceExtra.toString())) {
            owner.price = Double.parseDouble(priceExtra.toString()) / 1000;
        } else {
            owner.price = 0;
        }
        AdEventReporter.reportAdapterLoaded(
                owner.format,
                owner.slotId,
                owner.unitId,
                owner.getElapsedMillis(owner.requestTime), "",
                owner.sdkName, "",
                0,
                0,
                owner.adSource,
                owner.price,
                owner.timeoutMillis);
        if (owner.adListener != null) {
            owner.adListener.onAdLoaded(owner);
        }
    }

    @Override
    public void onError(int code, String message) {
        AdLog.debug("OxPangleBannerAd onError, " + message);
        // Clearing loaded makes AdQueue.takeAds drop this ad after a failed reload. The timeout is
        // cancelled before the listener learns of the failure, so no second failure callback
        // follows from it.
        owner.loaded = false;
        AdEventReporter.reportAdapterFailed(
                owner.format,
                owner.slotId,
                owner.unitId,
                message,
                owner.getElapsedMillis(owner.requestTime),
                owner.timeoutMillis);
        owner.handler.removeCallbacksAndMessages(null);
        if (owner.adListener != null) {
            owner.adListener.onAdLoadFailed(owner, message);
        }
    }
}
