package ads3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import ads.NativeAdAdapter;
import ads.NativeAdCallback;
import ads.NativeAdmobHelper;
import ads.NativeAdOptions2;
import ads.NativeMaxHelper;

import analytics.AdEventReporter;

import ads2.AdCallback;
import ads2.ApsAdManager;

import app.ads3.AdLog;
import app.ads3.AdRestrictManager;
import app.ads3.BaseAd;
import app.ads3.PangleBannerAd;
import app.ads3.PubMaticAdapter;

import app.ads4.AdsManager;

import remote.RemoteConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import settings.AdSettings;
import settings.AdSizeType;

import java.util.Map;
import java.util.Set;

public class BannerAdController extends BaseAdHelper {
    // 当前展示的平台：主 Max 广告、Native 备用、Pangle 备用
    public enum BackupType {
        NONE,
        NATIVE,
        PANGLE
    }

    public MaxAdView adView;
    public boolean autoRefresh = true;
    public boolean showOnLoad = false;
    /**
     * adReady becomes true on the first Max load of a request and is cleared only by startRequest;
     * adLoaded follows the latest load result.
     */
    public volatile boolean adReady;
    public volatile boolean adLoaded;
    public long requestTime;
    public boolean backupShown = false;
    public String nativeUnitId;
    public String placementName;
    public ViewGroup adContainer;
    /**
     * NONE whenever backupShown is false; set together with backupShown in showBackupAd and
     * cleared in hideAd and destroyBackupAd.
     */
    public BackupType backupType = BackupType.NONE;

    // Native fallback
    public NativeAdAdapter nativeAd;

    // Pangle fallback
    public PangleBannerAd pangleAd;

    public BannerAdController(Activity activity, String placementId) {
        super(activity, placementId);
    }

    /**
     * A Native load may display the backup at once if showAd is waiting and the Max ad is not
     * loaded.
     */
    public final NativeAdCallback nativeListener = new NativeAdCallback() {
        @Override
        public void onLoaded() {
            super.onLoaded();
            autoShowBackup();
        }
    };

    /**
     * Starts a new request: loads the first ad unit and the Native and Pangle backups.
     */
    @Override
    public void startRequest(String placement, boolean useCachedOnly) {
        super.startRequest(placement, useCachedOnly);
        adLoaded = false;
        adReady = false;
        this.placement = placement;
        // Initialize the ad frequency starting index.
        frequency = -1;
        AdLog.debugWithTag("MaxBannerAdHelper", "Request MaxBannerAdHelper ，" + this.placement + ", mAdUnitIds : " + adUnitIds.toString());
        loadNextAdUnit();
        // Both backups load alongside the first Max unit so one can be shown if Max fails or is
        // late.
        loadNativeAd();
        loadPangleAd();

    }

    public void applyExtraParameters(MaxAdView maxAdView) {
        if (extraParameters.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> entrySet = extraParameters.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    public final AdCallback amazonListener = new AdCallback() {
        @Override
        public void onFailure(Object error) {
            AdEventReporter.reportApsFinish("banner", adUnitId, placement, null,
                    elapsedSince(requestTime), "Failed", startTime);
            // Both outcomes continue to the Max load; the bid result or error is passed to Max as
            // a local extra parameter. Nothing loads if the view was destroyed meanwhile.
            if (adView != null) {
                adView.setLocalExtraParameter("amazon_ad_error", error);
                loadMaxAd();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdEventReporter.reportApsFinish("banner", adUnitId, placement, null,
                    elapsedSince(requestTime), "Success", startTime);
            if (adView != null) {
                adView.setLocalExtraParameter("amazon_ad_response", response);
                loadMaxAd();
            }
        }
    };

    public final MaxAdViewAdListener maxListener = new MaxAdViewAdListener() {
        /**
         * Invoked when the ad has been clicked.
         *
         * @param ad the ad which was clicked
         */
        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String test = waterfall != null ? waterfall.getName() : null;
            // -1 stands for no waterfall information, here and in the other callbacks.
            int count = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterClick("banner", adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), test, count, ad.getCreativeId(), ad.getRevenue(), startTime, startTime);
            if (callback != null) {
                callback.reportRequest(adUnitId, placementName, ad.getSize().toString(), ad.getNetworkName(), test, count, ad.getCreativeId(), ad.getRevenue());
            }
        }

        /**
         * Invoked when the banner has collapsed due to a user tapping on the close button.
         *
         * @param ad adview ad return callback MaxAd object
         */
        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (callback != null) {
                callback.onCollapsed();
            }
        }

        /**
         * Invoked (only for some third-party ad networks) when an ad failed to display for a given ad unit.
         *
         * @param ad    a MaxAd object which was used
         * @param error object representing error code and message of a failed ad display
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String test = waterfall != null ? waterfall.getName() : null;
            int count = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventReporter.reportAdapterShowFailed("banner", adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), test, count, ad.getCreativeId(), error.getMessage(), elapsedSince(loadTime), startTime, startTime);
        }

        /**
         * Invoked when an ad is displayed.
         *
         * @param ad a MaxAd object, which corresponds to a displayed ad.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String test = waterfall != null ? waterfall.getName() : null;
            int count = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventReporter.reportAdapterImpression("banner", adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue(), startTime, startTime);
            if (callback != null) {
                callback.reportClick(adUnitId, placementName, ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue());
            }
        }

        /**
         * Invoked when an ad has been expanded. This method is invoked immediately after the user
         * clicks on the ad and before sending the user to the destination page.
         *
         * @param ad adview ad return callback MaxAd object
         */
        @Override
        public void onAdExpanded(MaxAd ad) {
            if (callback != null) {
                callback.onExpanded();
            }
        }

        /**
         * Invoked when {@link MaxAdView#destroy()} is called on currently loaded ad. Corresponding {@link MaxAdView} object is the same.
         *
         * @param ad the ad which was hidden
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String test = waterfall != null ? waterfall.getName() : null;
            int count = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventReporter.reportAdapterClose("banner", adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue(), elapsedSince(loadTime), startTime, startTime);
            if (callback != null) {
                callback.reportLoad(adUnitId, placementName, ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue(), elapsedSince(loadTime));
            }
        }

        /**
         * Indicates that the requested ad failed to load.
         *
         * @param adUnitId    ID of a requested ad
         * @param maxAdLoadError object representing error code and message of a failed ad request
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxAdLoadError) {
            AdLog.debug("MaxBanner onAdLoadFailed error : " + maxAdLoadError);
            adLoaded = false;
            AdEventReporter.reportAdapterFailed("banner", adUnitId, placement, maxAdLoadError.getMessage(), elapsedSince(loadStartTime), startTime);
            if (callback != null) {
                callback.reportError(adUnitId, maxAdLoadError.getCode() + "", maxAdLoadError.getMessage(), placement, elapsedSince(loadStartTime));
            }
            // Moves to the next unit only while one remains; once the last unit fails, no further
            // Max request is made in this round.
            if (frequency < adUnitIds.size() - 1) {
                loadNextAdUnit();
            }
            // showOnLoad is true only after showAd attached the Max view, so a backup is tried
            // only when the caller is already waiting to display.
            if (showOnLoad) {
                if (!showBackupAd(adContainer, placementName)) {
                    AdLog.debugWithTag("MaxBannerAdHelper", "No backup ad available to show.");
                }
            }
        }

        /**
         * Indicates that the requested ad has been loaded.
         *
         * @param ad A MaxAd object corresponding
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            adLoaded = true;
            if (!adReady) {
                adReady = true;
            }
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String test = waterfall != null ? waterfall.getName() : null;
            AdLog.debugWithTag("MaxBannerAdHelper", "Request onAdLoaded, waterfallName == " + test);
            int count = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventReporter.reportAdapterLoaded("banner", adUnitId, placement, elapsedSince(loadStartTime), ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue(), startTime);
            if (callback != null) {
                callback.reportRevenue(adUnitId, placement, elapsedSince(loadStartTime), ad.getSize().toString(), ad.getNetworkName(), test, count, latency, ad.getCreativeId(), ad.getRevenue());
            }
            // A backup is on screen: replace it with the loaded Max ad and reload that backup
            if (backupShown) {
                // destroyBackupAd resets backupType to NONE, so the type is captured first to know
                // which backup to reload afterwards.
                BackupType pending = backupType;
                // destroyBackupAd nulls the destroyed backup, so retryBackup below builds a fresh
                // one instead of hitting the early return in loadNativeAd or loadPangleAd.
                destroyBackupAd();
                showAd(adContainer, placementName);
                retryBackup(pending);
            }
        }

    };

    /**
     * Advances to the next ad unit and loads it.
     */
    private void loadNextAdUnit() {

        frequency += 1;
        lastUnit = (!adUnitIds.isEmpty() && frequency == adUnitIds.size() - 1);

        // With an empty adUnitIds list this get fails for any frequency; the lastUnit test above
        // guards only the flag, not this lookup. Each call advances one slot, so startRequest's -1
        // makes the first call read index 0.
        adUnitId = adUnitIds.get(frequency);
        AdLog.debugWithTag("MaxBannerAdHelper", "Request MaxBannerAdHelper frequency " + frequency + " ,id = " + adUnitId);

        //release memory
        destroyAd();
        adView = new MaxAdView(adUnitId);
        // A new MaxAdView is built for each unit, so the extra parameters are applied again each
        // time.
        applyExtraParameters(adView);
        adView.setListener(maxListener);

        adView.setRevenueListener(maxAd -> {
            AdEventReporter.reportMaxRevenue(maxAd, placementName, startTime, startTime, null, 0f);
        });

        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // The adaptive height is in dp and is converted to pixels for the layout, e.g. 50 dp at
        // density 2.0 gives 100 px.
        int screenHeight = adFormat.getAdaptiveSize(activity).getHeight();
        int heightDp = AppLovinSdkUtils.dpToPx(activity, screenHeight);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightDp));
        adView.setExtraParameter("adaptive_banner", String.valueOf(adaptiveBanner));
        if (!TextUtils.isEmpty(placement)) {
            adView.setPlacement(placement);
        }

        PubMaticAdapter.getInstance().enableBannerTest(adView, AdsManager.getInstance().isMuted());

        // The Amazon bid is requested only for the last ad unit; earlier units go straight to Max.
        // In that case the Max load starts from amazonListener once the bid returns.
        if (ApsAdManager.getInstance().shouldLoadBanner(AdsManager.getInstance().getAppContext()) && !adUnitIds.isEmpty() && frequency == adUnitIds.size() - 1) {
            requestTime = System.currentTimeMillis();
            AdEventReporter.reportApsRequest("banner", adUnitId, placement, startTime);
            ApsAdManager.getInstance().loadBannerAd(AdsManager.getInstance().getAppContext(), amazonListener);
        } else {
            loadMaxAd();
        }

    }


    public final void retryBackup(BackupType type) {
        // NONE reloads nothing.
        if (type == BackupType.NATIVE) {
            loadNativeAd();
        } else if (type == BackupType.PANGLE) {
            loadPangleAd();
        }
    }

    public final boolean showBackupAd(ViewGroup adContainer, String placement) {
        // Native readiness is taken from isAdReady, not from a loaded flag as Pangle
        // uses.
        boolean nativeReady = nativeAd != null && nativeAd.isAdReady();
        boolean pangleReady = pangleAd != null && pangleAd.isLoaded();

        if (!nativeReady && !pangleReady) {
            return false;
        }

        double nativePrice = nativeReady ? nativeAd.getPrice() : -1.0;
        double panglePrice = pangleReady ? pangleAd.getPrice() : -1.0;

        // The higher-priced backup wins; Native wins a tie
        if (nativeReady && (!pangleReady || nativePrice >= panglePrice)) {
            // If Native wins but the container is null, that failure is reported, Pangle is not
            // tried and the method returns false.
            if (adContainer != null && nativeAd != null) {
                backupShown = true;
                backupType = BackupType.NATIVE;
                nativeAd.showAd(adContainer, placement);
                AdLog.debugWithTag("MaxBannerAdHelper", "Showing Native backup ad, price=" + nativePrice);
                if (callback != null) {
                    callback.reportClick(adUnitId, placementName, null, null, null, 0, 0, null, 0);
                }
                return true;
            }
            AdEventReporter.reportAdShowFailed("native", nativeUnitId, placement, "", "", "", -1, "", "Ad container is null", elapsedSince(loadTime), startTime);
        } else if (pangleReady && adContainer != null && pangleAd != null) {
            backupShown = true;
            backupType = BackupType.PANGLE;
            pangleAd.showAd(adContainer, placement);
            AdLog.debugWithTag("MaxBannerAdHelper", "Showing Pangle backup ad, price=" + panglePrice);
            if (callback != null) {
                callback.reportClick(adUnitId, placementName, null, null, null, 0, 0, null, 0);
            }
            return true;
        } else if (pangleReady) {
            AdEventReporter.reportAdShowFailed("native", pangleAd.getSlotId(), placement, "", "", "", -1, "", "Ad container is null", elapsedSince(loadTime), startTime);
        }
        return false;
    }

    public final void autoShowBackup() {
        // Shows a backup only when showAd is pending, the Max ad has not loaded and no backup is
        // on screen yet, so a late backup load never replaces a Max ad.
        if (showOnLoad && !isReady() && !backupShown) {
            if (showBackupAd(adContainer, placementName)) {
                AdLog.debugWithTag("MaxBannerAdHelper", "Backup ad auto-shown after load success.");
            }
        }
    }

    /**
     * Hides the Max ad view, stops its auto-refresh and hides the Native and Pangle backups.
     */
    @Override
    public void hideAd() {
        // Returns before touching the backups when no Max view exists, so shown backups stay
        // visible in that case.
        if (adView == null) return;
        adView.setVisibility(View.GONE);
        // Cleared so backup load callbacks do not auto-show after the banner was hidden.
        showOnLoad = false;
        stopAutoRefresh();
        if (nativeAd != null) {
            nativeAd.hideAd();
        }
        if (pangleAd != null) {
            pangleAd.hide();
        }
        backupShown = false;
        backupType = BackupType.NONE;
    }

    /**
     * Re-enables auto-refresh and restarts it on the ad view.
     */
    @Override
    public void resumeAd() {
        autoRefresh = true;
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    public final void destroyBackupAd() {
        // Only the backup currently on screen is destroyed; the other one stays loaded for later
        // use.
        if (!backupShown) {
            return;
        }
        switch (backupType) {
            case NATIVE:
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                break;
            case PANGLE:
                if (pangleAd != null) {
                    pangleAd.destroy();
                    pangleAd = null;
                }
                break;
        }
        backupShown = false;
        backupType = BackupType.NONE;
    }

    public final void loadNativeAd() {
        // An existing Native adapter that reports ready is kept; otherwise it is destroyed and
        // a new one replaces it.
        if (nativeAd != null && nativeAd.isAdReady()) return;
        nativeUnitId = RemoteConfig.getNative2BannerId();
        AdLog.debugWithTag("MaxBannerAdHelper", "Request Native2BannerId : " + nativeUnitId);
        if (TextUtils.isEmpty(nativeUnitId)) return;
        // An id containing "ca-app-pub" is loaded through NativeAdmobHelper, any other id through
        // NativeMaxHelper.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (nativeUnitId.contains("ca-app-pub")) {
            nativeAd = new NativeAdmobHelper(activity, nativeUnitId);
        } else {
            nativeAd = new NativeMaxHelper(activity, nativeUnitId);
        }
        NativeAdOptions2 nativeAdOptions2 = new NativeAdOptions2.NativeAdOptionsBuilder().setMinDelay(AdSizeType.BANNER).setTimeout(AdSettings.TIMEOUT).setInitialDelay(AdSettings.INITIAL_DELAY).setMaxDelay(AdSettings.MAX_DELAY).setBackoffFactor(AdSettings.BACKOFF_FACTOR).build();
        nativeAd.setOptions(nativeAdOptions2);
        nativeAd.setListener(nativeListener);
        nativeAd.loadDefault();
    }

    public final void loadPangleAd() {
        // Only a loaded Pangle ad is kept; a pending or failed one is destroyed and replaced by a
        // new instance.
        if (pangleAd != null && pangleAd.isLoaded()) return;
        String pangleId = RemoteConfig.getPangleId(getPlacementId());
        AdLog.debugWithTag("MaxBannerAdHelper", "pangleID ，" + pangleId);
        if (TextUtils.isEmpty(pangleId)) return;
        if (pangleAd != null) {
            pangleAd.destroy();
        }
        pangleAd = new PangleBannerAd(pangleId, activity, placement, callback, startTime);
        AdLog.debug("PangleBanner loadAdInternal : " + pangleId);
        pangleAd.loadAd(new BaseAd.AdListener2() {
            @Override
            public void onAdLoaded(BaseAd baseAd) {
                AdLog.debug("PangleBanner onAdLoaded : " + pangleId);
                autoShowBackup();
            }

            @Override
            public void onAdLoadFailed(BaseAd baseAd, String errorMsg) {
                AdLog.debug("PangleBanner onAdLoadFailed : " + errorMsg);
            }
        });
    }

    /**
     * Shows the ad inside the given root view.
     *
     * @param adContainer the view that will contain the ad view.
     */
    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (AdRestrictManager.getInstance().isShowRestricted("banner")) {
            AdLog.debugWithTag("MaxBannerAdHelper", "show ad Restrict " + adUnitId);
            notifyRestricted();
            return;
        }
        if (adView == null || adContainer == null) {
            reportShowError(placement, "AdView is null or AdContainer is null");
            return;
        }
        // Stored for later callbacks: onAdLoaded, onAdLoadFailed and autoShowBackup show into this
        // container, even when the limit check below returns early.
        this.adContainer = adContainer;
        this.placementName = placement;
        // Passes null when the ad is ready and "Ad Not Ready" otherwise.
        reportShowError(placement, isReady() ? null : "Ad Not Ready");

        if (RemoteConfig.isAdLimited("banner")) {
            AdEventReporter.reportMemoryLimited("banner", adUnitId, placement, startTime);
            return;
        }
        if (autoRefresh) {
            adView.startAutoRefresh();
        }
        // A backup shown here returns before showOnLoad is set, so a later Max load failure does
        // not try another backup; a later Max load still replaces this backup in onAdLoaded.
        if (!isReady() && showBackupAd(adContainer, placement)) {
            return;
        }
        showOnLoad = true;
        adView.setVisibility(View.VISIBLE);
        // A View can have only one parent; addView throws if the Max view is still attached
        // elsewhere.
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);
        super.showAd(adContainer, placement);
    }

    public final void loadMaxAd() {
        // With auto-refresh off, refresh is stopped before every load so the new ad does not start
        // refreshing.
        if (!autoRefresh) {
            stopAutoRefresh();
        }
        logRequest("banner");
        // adView must be non-null here; loadNextAdUnit creates it and amazonListener checks it
        // before calling.
        adView.loadAd();
    }

    /**
     * Returns the ready state of the ad.
     *
     * @return true if the ad is ready; otherwise, false.
     */
    @Override
    public boolean isReady() {
        // Follows adLoaded, which a later load failure clears, not adReady, which stays true after
        // the first success of a request.
        return adLoaded;
    }

    private void stopAutoRefresh() {
        if (adView != null) {
            // Set before stopAutoRefresh so the stop is applied with this parameter in place.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }
}
