/*
 * Loads and shows one AppLovin MAX interstitial for a slot, optionally preceded by an APS bid
 * request or a computed price floor. loadAd stores the listener and lazily builds the
 * MaxInterstitialAd. It then either requests an APS bid, whose success or failure callback
 * continues into showInterstitial, or sets a floor and calls showInterstitial directly.
 * showInterstitial is the step that reports the request, arms the timeout and loads the ad. The
 * MAX listener cancels the timeout on load or failure, forwards results to the AdListener2
 * callback, and sends impressions, clicks and closes to AdEventReporter and the AdCallback
 * reporter.
 */
package app.ads3;

import android.app.Activity;
import android.os.Handler;

import ads.analytics.AdEventReporter;
import app.ads3.AdConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.ads4.AdsManager;
import ads2.ApsAdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MaxInterstitial extends BaseAdController {


    public final String placement;

    public final Activity activity;
    /**
     * Wall-clock start of the current load, set in showInterstitial and used for the load, failure
     * and display-failure durations.
     */
    public long requestTime;
    /**
     * Floor in per-thousand units; 0 means no floor for this load, and loadAd resets it to 0
     * before each attempt.
     */
    public double floorPrice = 0;
    /**
     * Placement passed to show, later forwarded to the reporter callbacks and to revenue
     * reporting.
     */
    public String customData;
    public final AdCallback reporter;
    public final boolean apsEnabled;
    public MaxInterstitialAd interstitialAd;
    public long apsRequestTime;
    public long showTime;
    public AdListener2 callback;
    //广告超时handler
    public final Handler timeoutHandler = new Handler();
    /**
     * Raw map copied onto the ad as extra parameters; applyExtraParameters requires it to be
     * non-null with String keys and values.
     */
    public final HashMap extraParams;

    /**
     * 构造函数
     *
     * @param unitId      adUnitId
     * @param activity    activity
     * @param placement   广告位置标识
     * @param layer       广告层级
     * @param extraParams 额外参数
     * @param callback    接收广告加载状态的回调方法
     * @param apsEnabled 是否aps
     */
    public MaxInterstitial(String unitId, Activity activity, String placement,
                              int layer, HashMap extraParams, AdCallback callback, boolean apsEnabled, long timeoutMs,
                              List<String> events, float ratio, double revenue,String val) {
        // Layer is kept as sortOrder, which also labels timeout failures; the remaining arguments
        // fill inherited fields used by reporting and the floor logic.
        this.slotId = unitId;
        this.activity = activity;
        this.placement = placement;
        this.sortOrder = layer;
        this.extraParams = extraParams;
        this.reporter = callback;
        this.apsEnabled = apsEnabled;
        this.timeoutMillis = timeoutMs;
        this.format = "interstitial";
        this.events = events;
        this.ratio = ratio;
        this.revenue = revenue;
        this.extra = val;
    }

    /**
     * Both outcomes of the APS bid continue the load, first attaching the response or error as a
     * local extra parameter; if reset has cleared the ad in the meantime, the result is dropped
     * and no load starts.
     */
    public final ApsAdManager.AdCallback apsListener = new ApsAdManager.AdCallback() {
        /**
         * 获取Aps出价回调
         */
        @Override
        public void onSuccess(Object response) {
            AdLog.debug("Request MaxInterstitialAd Aps onSuccess");
            AdEventReporter.reportApsFinish("interstitial",slotId, placement,null, elapsedSince(apsRequestTime), "Success", timeoutMillis);
            if (interstitialAd != null) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                showInterstitial();
            }

        }

        /**
         * 获取Aps出价错误回调
         */
        @Override
        public void onFailure(Object errorCode) {
            AdLog.debug("Request MaxInterstitialAd Aps onFailure" + errorCode);
            AdEventReporter.reportApsFinish("interstitial",slotId, placement,errorCode != null ? errorCode.toString() : "Aps Error Is Null", elapsedSince(apsRequestTime), "Failed", timeoutMillis);
            if (interstitialAd != null) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", errorCode);
                showInterstitial();
            }
        }
    };

    public final MaxAdListener adListener = new MaxAdListener() {
        /**
         * 广告加载成功回调
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.debug("MaxInterstitialAd onAdLoaded, " + slotId);
            maxAd = ad;
            adSource = ad.getCreativeId();
            networkName = ad.getNetworkName();
            // A floor lifts the recorded revenue: floorPrice 3.0 is 0.003 per impression, so an ad
            // paying 0.0025 is recorded as 0.003, while one paying 0.004 keeps 0.004.
            loadedRevenue = (floorPrice == 0 ? ad.getRevenue() : Math.max(ad.getRevenue(), floorPrice / 1000));
            // Cancelling here stops a pending timeout from reporting a failure for an ad that has
            // already loaded.
            timeoutHandler.removeCallbacksAndMessages(null);
            AdLog.debug("Request MaxInterstitialAd onAdLoaded");
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String name = waterfall != null ? waterfall.getName() : null;
            AdLog.debug("Request MaxInterstitialAd onAdLoaded, waterfallName == " + name);
            // -1 stands for a missing waterfall, both in this count and in the latency, here and
            // in the other callbacks.
            int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1; // 请求广告源个数
            long waterLatency = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventReporter.reportAdapterLoadedWithFloor("interstitial",slotId, placement,
                    elapsedSince(requestTime),
                    null, networkName, name, responseSize, waterLatency,
                    adSource, ad.getRevenue(),timeoutMillis, formatPriceString(floorPrice));
            if (callback != null) callback.onAdLoaded(MaxInterstitial.this);

        }

        /**
         * 广告加载失败回调
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.debug("MaxInterstitialAd onAdLoadFailed " + error.getMessage() + adUnitId);
            AdEventReporter.reportAdapterFailed("interstitial",adUnitId, placement, error.getMessage(), elapsedSince(requestTime), timeoutMillis);
            // Cleared so that the timeout runnable cannot report a second failure for the same
            // load.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (callback != null) callback.onAdLoadFailed(MaxInterstitial.this, error.getMessage());
        }

        /**
         * 展示失败回调
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            AdLog.debug("onAdDisplayFailed error: " + error.getMessage());
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String name = waterfall != null ? waterfall.getName() : null;
            final int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterShowFailed("interstitial",slotId, placement, null,
                    ad.getNetworkName(), name, responseSize, ad.getCreativeId(), error.getMessage(), elapsedSince(requestTime), timeoutMillis, requestLatency);
            // 日志
            if (reporter != null)
                reporter.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), customData, null,
                        ad.getNetworkName(), name, responseSize, ad.getCreativeId(), elapsedSince(requestTime));
        }

        /**
         * 点击广告回调
         */
        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String name = waterfall != null ? waterfall.getName() : null;
            int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterClick("interstitial",slotId, placement,null, ad.getNetworkName(), name,
                    responseSize, ad.getCreativeId(), ad.getRevenue(),timeoutMillis, requestLatency);
            if (reporter != null)
                reporter.onAdClicked(slotId, customData, null,
                        ad.getNetworkName(), name, responseSize, ad.getCreativeId(), ad.getRevenue());
        }

        /**
         * 广告展示回调
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            final String name = waterfall != null ? waterfall.getName() : null;
            final int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            final long waterLatency = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventReporter.reportAdapterImpression("interstitial",slotId, placement, null,
                    ad.getNetworkName(), name, responseSize, waterLatency,
                    ad.getCreativeId(), ad.getRevenue(), timeoutMillis, requestLatency);

            // MaxInterstitialAd 广告使用日志
            if (reporter != null)
                reporter.onAdDisplayed(slotId, customData, null,
                        ad.getNetworkName(), name, responseSize, waterLatency,
                        ad.getCreativeId(), ad.getRevenue());

        }

        /**
         * 广告关闭回调
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            // Sends a test close event with a fixed "Max" state before the regular close report.
            logMaxEvent(ad, "Max", "");
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String name = waterfall != null ? waterfall.getName() : null;
            int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1; // 获取广告源个数
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            // The display duration counts from show, so it includes that method's 100 ms
            // delay.
            AdEventReporter.reportAdapterClose("interstitial",slotId, placement, null,
                    ad.getNetworkName(),
                    name,
                    responseSize, waterfallLatencyMillis,
                    ad.getCreativeId(),
                    ad.getRevenue(), elapsedSince(showTime), timeoutMillis, requestLatency);
            // 日志
            if (reporter != null)
                reporter.onAdHidden(slotId, customData, null,
                        ad.getNetworkName(), name, responseSize, waterfallLatencyMillis,
                        ad.getCreativeId(), ad.getRevenue(), elapsedSince(showTime));
        }
    };

    /**
     * Uses AdConfig.getLoadTimeout() rather than timeoutMillis; a value of 0 or less means no
     * timeout is armed. Any earlier timeout is removed first, so only one is pending per load.
     * When it fires, the callback gets a reason built from the layer, e.g. sortOrder 2 gives
     * "2_Floor_Timeout"; the runnable does nothing to the MAX load itself.
     */
    private void scheduleTimeout() {  //设置超时，上游不超时则不需要超时
        if (AdConfig.getLoadTimeout() <= 0) return;
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> {
            AdLog.debug("Request MaxInterstitialAd onAdLoadFailed Adapter request timeout");
            if (callback != null) callback.onAdLoadFailed(MaxInterstitial.this, sortOrder + "_Floor_Timeout");
        }, AdConfig.getLoadTimeout());
    }

    /**
     * 上报请求并加载广告
     */
    public final void showInterstitial() {
        // A nonzero floor selects the floor variant of the request report, which also carries the
        // formatted floor and the ratio.
        if (floorPrice == 0) {
            AdEventReporter.reportAdapterRequest("interstitial",slotId, placement, sortOrder, timeoutMillis);
        } else {
            AdEventReporter.reportAdapterRequestWithFloor("interstitial",slotId, placement, sortOrder, timeoutMillis, formatPriceString(floorPrice),ratio);
        }
        // Set before loading because the listener measures its load and failure durations from
        // this timestamp.
        requestTime = System.currentTimeMillis();
        scheduleTimeout();
        onContextReady(activity);
        interstitialAd.loadAd();
    }

    /**
     * Sends a test close event, using empty strings for the network and unit when no ad is given.
     */
    public final void logMaxEvent(MaxAd maxAd, String state, String type) {
        if (maxAd != null) {
            AdEventReporter.reportAdapterCloseTest("interstitial",maxAd.getNetworkName(), state, maxAd.getAdUnitId(), type);
        } else {
            AdEventReporter.reportAdapterCloseTest("interstitial","",state,"",type);
        }
    }

    /**
     * 加载广告， 先请求Aps，再请求自定义相关参数，再请求广告。
     *
     * @param callback 返回广告状态
     */
    @Override
    public void loadAd(AdListener2 callback) {
        // Replaced on every call, so listener results and timeouts always go to the latest
        // callback.
        this.callback = callback;
        // The ad object, with its listener, extra parameters and auto-retry setting, is built once
        // and reused across loads until reset destroys it.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(slotId);
            interstitialAd.setListener(adListener);
            applyExtraParameters(interstitialAd);
            PubMaticAdapter.getInstance().enableInterstitialTest(interstitialAd, AdsManager.getInstance().isMuted());
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
        }
        // Reset so that a floor from an earlier load does not carry over; the APS path never sets
        // one.
        floorPrice = 0;
        // APS is used only when ApsAdManager allows it for this activity and the slot was built
        // with apsEnabled.
        if (ApsAdManager.getInstance().shouldLoadInterstitial(activity) && apsEnabled) {
            AdLog.debug("Request MaxInterstitialAd Aps " + slotId + ", Layers" + sortOrder);
            apsRequestTime = System.currentTimeMillis();
            AdEventReporter.reportApsRequest("interstitial",slotId, placement, timeoutMillis);
            //获取插屏aps出价
            ApsAdManager.getInstance().loadInterstitialAd(AdsManager.getInstance().getAppContext(), apsListener);
        } else {
            AdLog.debug("Request MaxInterstitialAd " + slotId + ", Layers : " + sortOrder + ", FloorRevenue : " + revenue + ", JumpHeightPer : " + ratio);
            //不需要aps时直接加载插屏广告
            if(ratio >= 0 && events.contains(slotId) && revenue > 0) {
                PriceFloorCache.getInstance().markFloorUsed(slotId);
                floorPrice = revenue * (1 + ratio) * 1000;
                AdLog.debug("floorPrice : " + floorPrice );
                interstitialAd.setExtraParameter("jC7Fp",formatPriceString(floorPrice));
            }
            showInterstitial();
        }
    }

    @Override
    public void dismiss() {
        // Runs only with both a reporter and a loaded ad, and hands the reporter the loaded ad's
        // details together with the time since the request.
        if (reporter != null && maxAd != null) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String name = waterfall != null ? waterfall.getName() : null;
            int responseSize = waterfall != null ? waterfall.getNetworkResponses().size() : -1; // 获取广告源个数
            long waterfallLatencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            reporter.onAdLoaded(slotId, placement, elapsedSince(requestTime), null, maxAd.getNetworkName(),
                    name, responseSize, waterfallLatencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
        }
    }

    @Override
    public boolean isLoaded() {
        // Ready only if the ad exists and MAX reports it ready; after reset this stays false until
        // a new ad is built and loaded.
        return interstitialAd != null && interstitialAd.isReady();
    }


    @Override
    public void reset() {
        // Destroying and nulling the ad makes the next loadAd build a new one, and makes any late
        // APS callback or delayed show skip it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        // Cleared so that dismiss reports nothing until another ad loads.
        maxAd = null;
    }

    @Override
    public void show(String placement) {
        showTime = System.currentTimeMillis();
        // new Handler() binds to the calling thread's Looper, so show must run on a looper thread;
        // the ad is checked again inside the task because reset may null it during the delay.
        new Handler().postDelayed(() -> {
            // Set only when the delayed task runs; the revenue listener and the reporter callbacks
            // for this show read it from here.
            customData = placement;
            if (interstitialAd != null) {
                // Revenue reports carry the formatted floor, or null when this load had no floor.
                interstitialAd.setRevenueListener(ad -> AdEventReporter.reportMaxRevenue(ad, customData, timeoutMillis, requestLatency, floorPrice == 0 ? null : formatPriceString(floorPrice),ratio));
                AdLog.debug("NetworkName: " + getMaxAd().getNetworkName() + ", adUnitId: " + slotId);
                interstitialAd.showAd(placement, activity);
            }
        }, 100);
    }

    public void applyExtraParameters(MaxInterstitialAd interstitialAd) {
        // Iterating as String entries is an unchecked cast on the raw map; a non-String key or
        // value fails with ClassCastException when that entry is read.
        if (!extraParams.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = extraParams.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                interstitialAd.setExtraParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    public final String formatPriceString(double print) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale; e.g. 3.0
        // becomes "3.00".
        return String.format(Locale.US, "%.2f", print);
    }

    /**
     * Wall-clock milliseconds from the given stamp to now; a stamp that was never set (0) yields
     * the full epoch time.
     */
    public long elapsedSince(long time) { // 算毫秒数
        return java.lang.System.currentTimeMillis() - time;
    }
}
