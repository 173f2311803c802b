/*
 * Provides a base for ad caches that hold loaded ads in lists ordered by price, highest first, and
 * decide when to load again. The constructor parses the ad-type list, reads reload and cache-size
 * settings from AdConfig, registers a connectivity listener and an AdsManager listener, and starts
 * the ad flow, all before any subclass field initializers have run. Subclasses supply loadAd and
 * isAdReady; addAdToCache relies on findInsertPosition to keep the order and on cacheSize to trim
 * the tail. Two methods read comma-separated remote settings per ad format, and connectivity
 * changes can trigger a retry load when a subclass allows it.
 */
package app.ads3;

import android.app.Activity;
import android.text.TextUtils;

import ads.analytics.AdEventReporter;
import app.ads3.AdConfig;
import app.ads.interstitial.InterstitialAdHelper;
import ads.NativeAdAdapter;
import app.ads.rewarded.RewardedAd2;
import app.ads4.AdsManager;
import ads2.AppUtils;
import ads2.KeywordsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseAdCache {

    public String adUnit;
    protected Activity activity;
    protected final Map adsByKey = new LinkedHashMap();
    protected List adTypes = new ArrayList();
    protected String adTypesText;
    /**
     * Starts at -1 and is passed as-is to the request report in logAdEvent.
     */
    protected int priority = -1;
    protected boolean enabled = false;
    protected String placement;
    /**
     * The volatile fields are read by hasRequestInfo, isAdNotExcluded and hasAdConfig, which only
     * test them for emptiness.
     */
    protected volatile String requestId;
    protected volatile String adUnitId;
    protected volatile String lastAdId;
    protected volatile String placementId;
    protected volatile String adConfig;
    protected String status = "Ad is idle";
    protected boolean loaded;
    protected long loadStartTime;
    protected long lastRequestTime;
    protected int retryCount;
    protected long lastLoadTime;
    /**
     * Stamped by describeStatus when it builds a message, and reset to 0 by onAdLoadResult after a
     * load without error.
     */
    protected long lastEventTime = 0;
    protected String errorMessage;
    protected String adFormat;
    protected String sourceName;
    protected final HashMap pendingRequests = new HashMap(2);
    protected String pendingPlacement;
    /**
     * Default kept whenever the remote reload time is zero or negative; see loadRemoteConfig.
     */
    protected int reloadInterval = 6;
    protected String adTag = "";
    /**
     * Zero means no cap: addAdToCache trims only when this is positive.
     */
    protected int cacheSize = 0;
    /**
     * Volatile, so a replacement list assigned from another thread is seen by isAdNotExcluded.
     */
    protected volatile List excludedIds = new ArrayList();

    public BaseAdCache(Activity activity, String adType) {
        this.activity = activity;
        if (!TextUtils.isEmpty(adType)) {
            // Spaces are removed before splitting, so "a, b,c" yields three entries: a, b and c.
            String[] split = adType.replaceAll(" ", "").split(",");
            adTypes.addAll(Arrays.asList(split));
            List first5 = AppUtils.takeFirstFive(adTypes);
            adTypesText = first5.toString();
        }
        // The network listener field is already set here because field initializers run before the
        // constructor body.
        loadRemoteConfig();
        registerNetworkListener();
        registerAdCallback();
        initAdSdk();
    }

    public void reloadOnAdClose(String placement) {
        AdLog.debug("reloadOnAdClose isNetworkAvailable : " + AppUtils.isNetworkConnected(activity));
        // The base shouldReloadOnClose returns false, so this reload only happens in subclasses
        // that override it; it uses the stored placement, not the argument.
        if (shouldReloadOnClose() && AppUtils.isNetworkConnected(activity)) {
            loadAd(this.placement, true);
        }
    }

    public void reloadOnAdShowFail() {
        AdLog.debug("reloadOnAdShowFail isNetworkAvailable : " + AppUtils.isNetworkConnected(activity));
        if (!AppUtils.isNetworkConnected(activity)) return;
        loadAd(this.placement, true);
    }

    public void onPause() {

    }

    public void sortByRevenue(CopyOnWriteArrayList adQueue) {
        // Sorts a copy and then refills the original, so the queue object given by the caller
        // keeps its identity.
        CopyOnWriteArrayList sortedQueue = new CopyOnWriteArrayList(adQueue);
        // Highest revenue first
        Collections.sort(sortedQueue, (first, second) -> {
            double revenue1 = ((BaseAd) first).getPrice();
            double revenue2 = ((BaseAd) second).getPrice();
            return Double.compare(revenue2, revenue1);
        });
        adQueue.clear();
        adQueue.addAll(sortedQueue);
    }

    public void logAdEvent(String placement) {
        AdEventReporter.reportAdapterRequest(placement, this.adUnit, this.placement, this.priority, this.loadStartTime);
    }

    public void reloadConfig() {
        loadRemoteConfig();
    }

    // Binary search in a list sorted by descending revenue
    public final int findInsertPosition(BaseAd ad, CopyOnWriteArrayList cachedAds) {
        int idx = 0;
        try {
            int size = cachedAds.size();
            while (idx < size) {
                int mid = (idx + size) / 2;
                // The comparison is strict, so an ad goes after existing ads of equal price: with
                // prices [5,3,3,1] and a new price of 3, idx moves 0→3 and size moves 4→3, giving
                // position 3.
                if (ad.getPrice() > ((BaseAd) cachedAds.get(mid)).getPrice()) {
                    size = mid;
                } else {
                    idx = mid + 1;
                }
            }
        } catch (Throwable th) {
            // On any error, the position reached so far is returned rather than failing the
            // insert.
            AdLog.debugWithTag("OxAdHelper", th.getMessage());
        }
        return idx;
    }

    public final void loadRemoteConfig() {
        int interval = AdConfig.getReloadTime();
        AdLog.debugWithTag("OxAdHelper", "OxRemoteConfigHelper ReloadTime : " + interval);
        if (interval > 0) {
            reloadInterval = interval;
        }
        // A negative remote value is clamped to 0, which turns the cap off.
        int cacheSize = AdConfig.getCacheSize();
        AdLog.debugWithTag("OxAdHelper", "OxRemoteConfigHelper cacheSize : " + cacheSize);
        this.cacheSize = Math.max(cacheSize, 0);
    }

    public void addAdToCache(BaseAd ad, CopyOnWriteArrayList cachedAds) {
        // The slot id must be non-null, since equals is called on it for each cached ad.
        String adId = ad.getSlotId();
        AdLog.debugWithTag("OxAdHelper", "addAd2Cache " + adId + " Layers " + ad.getSortOrder() + ", Revenue == " + ad.getPrice());
        BaseAd ad2 = null;
        int index = -1;
        for (int i = 0; i < cachedAds.size(); i++) {
            BaseAd cachedAd = (BaseAd) cachedAds.get(i);
            if (adId.equals(cachedAd.getSlotId())) {
                ad2 = cachedAd;
                index = i;
                break;
            }
        }
        if (ad2 != null) {
            // An equal price also replaces the cached entry; only a strictly lower price is
            // skipped and leaves the list unchanged.
            if (ad.getPrice() >= ad2.getPrice()) {
                cachedAds.remove(index);
                AdEventReporter.reportDeleteReplaceAd(ad.getFormat(),
                        ad2.getSlotId(), ad.getSlotId(), ad2.getPrice(), ad.getPrice(),
                        loadStartTime, placementId, cacheSize);
                AdLog.debugWithTag("OxAdHelper", "Replaced higher revenue ad: " + adId + ", New Revenue: " + ad.getPrice());
            } else {
                AdLog.debugWithTag("OxAdHelper", "Skip caching due to lower or equal revenue: " + adId);
                return;
            }
        }

        int insertPosition = findInsertPosition(ad, cachedAds);
        cachedAds.add(insertPosition, ad);
        AdLog.debugWithTag("OxAdHelper", "addAd2Cache " + adId + " insertPosition == " + insertPosition);

        // Trimming runs only when isAdNotExcluded is false, which includes every case where
        // excludedIds is empty or lastAdId is empty.
        if (!isAdNotExcluded()) {
            if (cacheSize > 0 && cachedAds.size() > cacheSize) {
                // At most one ad is removed per call, taken from the tail, which is the lowest
                // price. With cacheSize 2, adding 4 to [5,3] gives [5,4,3], and then 3 is dropped.
                BaseAd lastAd = (BaseAd) cachedAds.remove(cachedAds.size() - 1);
                AdEventReporter.reportDeleteExpireAd(ad.getFormat(), lastAd.toString(), placement, loadStartTime, cachedAds.size(), 1);
                AdLog.debugWithTag("OxAdHelper", "Removed lowest revenue ad: " + lastAd.getSlotId() + ", Revenue: " + lastAd.getPrice());
            }
        }
    }

    public String describeStatus(String text) {
        // A null text returns null and does not stamp lastEventTime.
        if (text != null) {
            String ret = text + ", " + "Reason: " + status;
            lastEventTime = System.currentTimeMillis();
            return ret;
        }
        return null;
    }


    public final void initAdSdk() {
        if (activity != null) {
            AdFlowCloser.getInstance().startAdFlow(activity.getApplication());
        }
    }

    public abstract void loadAd(String placement, boolean useCache);

    public void onAdLoadResult(String adId, String error) {
        if (error == null) {
            lastEventTime = 0;
        }
    }

    public final void registerAdCallback() {
        AdsManager.getInstance().addListener(new DelegatingProvider(this));
    }

    public void unregisterNetworkListener() {
        ConnectivityMonitor2.getInstance().removeListener(networkListener);
    }

    public final void registerNetworkListener() {
        // Only these three subclass types listen for connectivity; any other cache returns without
        // registering.
        if (!(this instanceof InterstitialAdHelper) &&
                !(this instanceof RewardedAd2) &&
                !(this instanceof NativeAdAdapter)) {
            return;
        }
        AdLog.debugWithTag("OxAdHelper", "ConnectivityEngine registerNetworkChangeListener");
        ConnectivityMonitor2.getInstance().addListener(networkListener);
    }

    private final StateChangeListener networkListener = new StateChangeListener() {
        @Override
        public void onStateChanged(boolean connected) {
            // States 2 and 3, where an ad is already ready, fall through with no action.
            boolean adReady = isAdReady();
            // Bit 1: isAdReady(), bit 0: reported connectivity
            int state = (adReady ? 1 : 0) << 1 | (connected ? 1 : 0);
            AdLog.debugWithTag("OxAdHelper", "ConnectivityEngine Network Change ，connectivity : " + connected + ",state : " + state);
            AdLog.debugWithTag("OxAdHelper", "isNetworkAvailable : " + AppUtils.isNetworkConnected(activity));
            if (state == 0) {
                // Passing null removes every pending callback and message on the shared main
                // handler, not only those posted by this cache.
                ThreadHub.getInstance().getMainHandler().removeCallbacksAndMessages(null);
            } else if (state == 1) {
                ThreadHub.getInstance().getMainHandler().removeCallbacksAndMessages(null);
                // The base isRetryAllowed returns false, so the retry load with the cache happens
                // only when a subclass enables it; retryCount restarts at 0 first.
                if (isRetryAllowed()) {
                    retryCount = 0;
                    loadAd(pendingPlacement, true);
                }
            }
        }
    };

    public abstract boolean isAdReady();

    public long elapsedSince(long startTime) {
        // Uses wall-clock milliseconds, so a change to the device clock shifts the result.
        return System.currentTimeMillis() - startTime;
    }

    public boolean isCloseReloadDisabled(String configStr) {
        String disableConfig = AdConfig.getDisableIsCloseReload();
        AdLog.debugWithTag("OxAdHelper", "OxRemoteConfigHelper disableIsCloseReload : " + disableConfig);
        String value = "0";
        // With no remote value the answer is true. The value is expected as
        // "rewarded,interstitial", and configStr must be non-null or the switch throws.
        if (TextUtils.isEmpty(disableConfig)) return true;
        String[] split = disableConfig.split(",");
        if (split.length == 2) {
            switch (configStr) {
                case "rewarded":
                    value = split[0];
                    break;
                case "interstitial":
                    value = split[1];
                    break;
                default:
                    break;
            }
        }
        try {
            // Only a selected entry of exactly -1 gives false. With "-1,0", "rewarded" gives false
            // and "interstitial" gives true, and a non-numeric entry is caught and gives true.
            return Integer.parseInt(value) != -1;
        } catch (Throwable th) {
            AdLog.debugWithTag("OxAdHelper", th.getMessage());
            return true;
        }
    }

    public boolean isReloadDisabled(String configStr) {
        String disableConfig = AdConfig.getDisableReload();
        AdLog.debugWithTag("OxAdHelper", "OxRemoteConfigHelper disableReload : " + disableConfig);
        String value = "0";
        if (TextUtils.isEmpty(disableConfig)) {
            return true;
        }

        String[] split = disableConfig.split(",");
        // Any other entry count, or an unknown format name, leaves value at "0", which gives true.
        // Entries are in the order rewarded, interstitial, "opneAds", native.
        if (split.length == 4) {
            switch (configStr) {
                case "rewarded":
                    value = split[0];
                    break;
                case "interstitial":
                    value = split[1];
                    break;
                case "opneAds":
                    value = split[2];
                    break;
                case "native":
                    value = split[3];
                    break;
                default:
                    break;
            }
        }
        try {
            return Integer.parseInt(value) != -1;
        } catch (Throwable th) {
            AdLog.debugWithTag("OxAdHelper", th.getMessage());
            return true;
        }
    }

    public String getAdTypesText() {
        return this.adTypesText;
    }

    public boolean shouldReloadOnClose() {
        return false;
    }

    public boolean hasRequestInfo() {
        return !TextUtils.isEmpty(this.requestId) && !TextUtils.isEmpty(this.adUnitId);
    }

    public boolean isAdNotExcluded() {
        // This is true only when there is an exclusion list, a last ad id, and that id is not in
        // the list.
        return !this.excludedIds.isEmpty() && !TextUtils.isEmpty(this.lastAdId) && !this.excludedIds.contains(this.lastAdId);
    }

    public boolean hasAdConfig() {
        return !TextUtils.isEmpty(this.adConfig);
    }

    public boolean isRetryAllowed() {
        return false;
    }

    public void loadAdWhenReady(String placement) {
        // The keywords result is discarded here; only the call itself happens before loading.
        KeywordsManager.getInstance().getKeywords();
        if (AdsManager.getInstance().isReady()) {
            loadAd(placement, false);
            return;
        }
        // If AdsManager is not ready yet, the load without the cache is deferred until the
        // callback fires for this activity.
        AdsManager.getInstance().setCallback(this.activity, () -> {
            loadAd(placement, false);
        });
    }
}
