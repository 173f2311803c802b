/*
 * Keeps a cache of loaded interstitial ad controllers for one ad unit and chooses between its head
 * and two extra helpers, pangleAd and alternateAd, when an ad is shown. reloadConfig rebuilds
 * adIds from AdConfig and DynamicConfigManager: disabled ids are dropped, added and native ids are
 * put in front, and in explore mode the list becomes exploredInterIds followed by exploredId.
 * loadAd turns the ids that are not already cached into AdTaskItems and runs them through an
 * AdTaskScheduler with a concurrency limit. Each loaded controller enters cachedAds, and in
 * explore mode a loaded exploredId starts a second round that carries its price as base revenue.
 * showAd checks restriction, readiness and memory, then weighs the cache head, alternateAd and
 * pangleAd under the configured BiddingStrategy and reports the choice; isAdReady also changes
 * cachedAds, because it merges shared cached ads and drops unloaded ones.
 */
package app.ads3;

import android.app.Activity;
import android.text.TextUtils;

import analytics.AdEventReporter;
import app.ads3.AdConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;

import app.ads.interstitial.AdLoadListener;
import app.ads.interstitial.InterstitialAdHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaxInterstitialAdHelper extends InterstitialAdHelper {
    private static final String TAG = "MaxInterstitialAdHelper";

    /**
     * Ordered list of loaded controllers: showAd takes index 0, and selectAdForShow and
     * getMaxRevenue read the price of index 0. CopyOnWriteArrayList lets the for-each loops in
     * removeCachedAds and isAdReady walk a snapshot while load callbacks add entries.
     */
    public final CopyOnWriteArrayList<BaseAdController> cachedAds = new CopyOnWriteArrayList<>();
    /**
     * Comma-separated id list taken from the part before ':' of the native-to-interstitial config;
     * ids in it are loaded as "native" tasks, and native2Value (the part after ':') goes to each
     * NativeInterstitialAdController.
     */
    public volatile String native2InterIds;
    public volatile String native2Value;
    public PangleAdHelper pangleAd;

    public AlternateInterstitialHelper alternateAd;
    public BaseAdController currentAd;
    /**
     * Price of the explored ad unit when it last loaded. It is assigned only in onSuccess, starts
     * at 0.0, and createTasks hands it to new and reused controllers as their base revenue.
     */
    public double lastRevenue = 0.0;

    public MaxInterstitialAdHelper(Activity activity, String adUnit) {
        super(activity, adUnit);
        // Calling reloadConfig here fills adIds, the explore state and the extra helper ids before
        // the first loadAd.
        reloadConfig();
    }

    /**
     * Returns at once on an empty list, so no scheduler is created. Otherwise one task is built
     * per item and the callbacks below update the cache, revenue reports and allFailed.
     */
    private void loadAdInternal(List<AdTaskItem> ids) {
        if (ids.isEmpty()) {
            AdLog.debug("loadAdInternal ids size is 0");
            return;
        }
        AdLog.debug("loadAdInternal ids " + ids.size());
        // In explore mode every id is started at once, so with 4 ids the limit is 4. Otherwise
        // AdConfig decides the limit from the id count.
        int loadLimit = isExploreActive() ? ids.size() : AdConfig.getLoadConcurrency(ids.size());
        AdTaskScheduler loadTaskManager = new AdTaskScheduler(loadLimit);

        List<AdTaskScheduler.Task> tasks = new ArrayList<>();
        createTasks(ids, tasks);

        loadTaskManager.start(tasks, new AdTaskScheduler.ResultCallback() {
            @Override
            public void onSuccess(BaseAd ad) {
                AdLog.debugWithTag(TAG, "Task " + ad + "success，Stop all task " + ad.getSortOrder());
                if (ad instanceof BaseAdController) {
                    // Only BaseAdController instances enter the cache, but the revenue report
                    // below is sent for any loaded BaseAd.
                    addAdToCache((BaseAdController) ad);
                }
                if (adTracker != null && ad.getMaxAd() != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getMaxAd().getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    AdLog.debug("Request MaxInterstitialAdHelper onAdLoaded, waterfallName == " + waterfallName);
                    // loadingNetworkPos is the number of network responses in the waterfall; -1
                    // and a latency of -1 mark a missing waterfall.
                    int loadingNetworkPos = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    adTracker.reportRevenue(ad.getSlotId(), placement, elapsedSince(loadStartTime), null, ad.getNetworkName(), waterfallName, loadingNetworkPos, latencyMillis, ad.getAdSource(), ad.getPrice());
                }
                if (adTracker != null && ad.getMaxAd() == null) {
                    // Ads with no MaxAd are reported with an empty waterfall name, position -1 and
                    // latency 0.
                    adTracker.reportRevenue(ad.getSlotId(), placement, elapsedSince(loadStartTime), null, ad.getNetworkName(), "", -1, 0, ad.getAdSource(), ad.getPrice());
                }
                // the explored ad unit loaded: load the other explored ids with its revenue
                if (isExploreActive() && exploredId.equals(ad.getSlotId())) {
                    // lastRevenue is set before buildAdTasks so that createTasks passes it to the
                    // controllers of the second round. Passing null native ids makes every
                    // second-round item an "interstitial" task.
                    lastRevenue = ad.getPrice();
                    List<String> mFilteredIds = new ArrayList<>(exploredInterIds);
                    removeCachedAds(mFilteredIds);

                    if (!mFilteredIds.isEmpty()) {
                        loadAdInternal(buildAdTasks(mFilteredIds, null));
                    }
                }

            }

            @Override
            public void onFailure(BaseAd ad, String error) {
                AdLog.debugWithTag(TAG, "Task " + ad.getSortOrder() + " error " + error + " Failed，Load next task");
                // Only a failure of the explored id marks the whole load as failed here; other
                // failures are just logged while the scheduler moves on.
                if (isExploreActive() && exploredId.equals(ad.getSlotId())) {
                    allFailed = true;
                }
            }

            @Override
            public void onAbort(BaseAd lastSuccessfulAd, String error) {
                AdLog.debug("onAllTasksFinished");
                // allFailed becomes "cache is empty" when not exploring, or when the last
                // successful ad is one of the explored ids. Otherwise it keeps its earlier value,
                // false from loadAd or true from a failed explored id.
                if (!isExploreActive() || (lastSuccessfulAd != null && exploredInterIds.contains(lastSuccessfulAd.getSlotId()))) {
                    allFailed = cachedAds.isEmpty();
                }

                if (adTracker != null && allFailed) {
                    // The error is reported only when allFailed holds, with an empty slot id if
                    // nothing loaded.
                    adTracker.reportError(lastSuccessfulAd == null ? "" : lastSuccessfulAd.getSlotId(), error, error, placement, elapsedSince(loadStartTime));
                }
                AdLog.debug("isAllFailed : " + allFailed);
            }
        });
    }

    /**
     * Controllers are kept in adsByKey by id, so each id gets one controller that later rounds
     * reuse. The loop index i is passed as the controller's layer, so an id's layer is its
     * position in the list of that round.
     */
    private void createTasks(List<AdTaskItem> items, List<AdTaskScheduler.Task> tasks) {
        for (int i = 0; i < items.size(); i++) {
            AdTaskItem item = items.get(i);
            String adId = item.getId();
            BaseAd ad = adsByKey.get(adId);
            if (ad == null) {
                String type = item.getType();
                AdLog.debugWithTag(TAG, "Add Task MaxInterstitialAdHelper frequency " + i + ", id = " + adId);
                // the last configured ad unit is marked as such
                boolean isLastAdUnit = !adIds.isEmpty() && adId.equals(adIds.get(adIds.size() - 1));
                BaseAdController controller;
                if (type.equals("interstitial")) {
                    // The ratio passed in is the one DynamicConfigManager holds for this id under
                    // exploredId.
                    controller = new InterstitialAdController(adId, activity, placement, i, adSettings, adTracker, isLastAdUnit, requestTime, exploredInterIds, DynamicConfigManager.getInstance().getCurrentRatio(exploredId, adId), lastRevenue, getConfigKey());
                } else {
                    // Any type other than "interstitial" gets a NativeInterstitialAdController,
                    // which takes native2Value instead of the explore data.
                    controller = new NativeInterstitialAdController(adId, activity, placement, i, adSettings, adTracker, requestTime, getConfigKey(), native2Value);
                }
                adsByKey.put(adId, controller);
                tasks.add(new AdTaskScheduler.Task(controller));
            } else {
                // A reused controller gets the current request time and lastRevenue, so it matches
                // a newly built one of the same round.
                ad.updateRequestTime(requestTime);
                ad.setBaseRevenue(lastRevenue);
                tasks.add(new AdTaskScheduler.Task(ad));
            }
        }
    }

    /**
     * Returns one item per id in the same order, and an empty list for empty input. Example:
     * native2InterIds "b,c" and ids [a, b] give [a:interstitial, b:native]. Matching compares
     * whole comma-split pieces with no trimming.
     */
    public final List<AdTaskItem> buildAdTasks(List<String> mFilteredIds, String native2InterIds) {
        List<AdTaskItem> tasks = new ArrayList<>();
        if (!mFilteredIds.isEmpty()) {
            AdTaskItem task;
            for (String adId : mFilteredIds) {
                // An id counts as native when it is one of the comma-separated ids of the string.
                if (!TextUtils.isEmpty(native2InterIds) && Arrays.asList(native2InterIds.split(",")).contains(adId)) {
                    task = new AdTaskItem(adId, "native");
                } else {
                    task = new AdTaskItem(adId, "interstitial");
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * In explore mode "New", an ad whose slot id is already cached replaces the old entry at its
     * index, a replace event with both prices is reported, and the list is re-sorted. With no
     * match, or in any other mode, insertIntoCache places the ad.
     */
    private void addAdToCache(BaseAdController newAd) {
        AdLog.debugWithTag(TAG, "addAd2Cache " + newAd.getSlotId() + " Layers " + newAd.getSortOrder() + ", Revenue == " + newAd.getPrice());
        if (isExploreActive() && exploreMode.equals("New")) {
            // 1. Can not cache same ad
            // 2. found same adunit old ad, replace it
            for (int i = 0; i < cachedAds.size(); i++) {
                BaseAdController oldAd = cachedAds.get(i);
                if (newAd.getSlotId().equals(oldAd.getSlotId())) {
                    cachedAds.set(i, newAd);
                    AdEventReporter.reportDeleteReplaceAd("interstitial", oldAd.getSlotId(), newAd.getSlotId(), oldAd.getPrice(), newAd.getPrice(), requestTime, exploreMode, cacheSize);
                    AdLog.debugWithTag(TAG, "Replaced ad in explore mode: " + newAd.getSlotId());
                    sortByRevenue(cachedAds);
                    return;
                }
            }
            insertIntoCache(newAd, cachedAds);
        } else {
            insertIntoCache(newAd, cachedAds);
        }
    }

    /**
     * Changes the list it is given. List.remove(Object) drops only the first equal id, so a
     * duplicated id still appears once per extra copy.
     */
    private void removeCachedAds(List<String> mFilteredIds) {
        // remove already cached ad's id to avoid duplicate load requests
        if (!cachedAds.isEmpty()) {
            for (BaseAd cachedAd : cachedAds) {
                mFilteredIds.remove(cachedAd.getSlotId());
            }
        }
    }

    /**
     * Reports a show failure for adUnit. When currentAd has a MaxAd, the waterfall name, response
     * count, network and creative id are added; otherwise they are sent as null with count -1.
     */
    private void reportShowResult(String placement, String reason) {
        if (adTracker != null) {
            BaseAd ad = currentAd;
            if (ad != null && ad.getMaxAd() != null) {
                MaxAd maxAd = currentAd.getMaxAd();
                int responseCount;
                String creativeId;
                String waterfallName;
                String adNetwork;
                if (maxAd != null) {
                    MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                    waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    adNetwork = maxAd.getNetworkName();
                    creativeId = maxAd.getCreativeId();
                } else {
                    responseCount = 0;
                    adNetwork = "";
                    waterfallName = "";
                    creativeId = "";
                }
                adTracker.reportShowFailed(adUnit, reason, placement, null, adNetwork, waterfallName, responseCount, creativeId, elapsedSince(loadStartTime));
                return;
            }
            adTracker.reportShowFailed(adUnit, reason, placement, null, null, null, -1, null, elapsedSince(loadStartTime));
        }
    }

    @Override
    public void loadAd(String placement, boolean isRetry) {
        // super.loadAd runs first, then placement and allFailed are set before the load callbacks
        // can read them. The pangle load starts after the main load is scheduled.
        AdLog.debugWithTag(TAG, "loadAdInternal cacheAds size is " + cachedAds.size() + ", isReload : " + isRetry);
        super.loadAd(placement, isRetry);
        this.placement = placement;
        allFailed = false;
        loadAdInternal(buildLoadIds());
        loadPangleAd(placement);
    }

    /**
     * Cached ids are skipped. If exploring and exploredId is not cached, only exploredId is loaded
     * and its success loads the rest. Example: adIds [x1, x2, E] with nothing cached gives [E];
     * with E cached it gives [x1, x2].
     */
    private List<AdTaskItem> buildLoadIds() {
        List<String> mFilteredIds = new ArrayList<>(adIds);
        removeCachedAds(mFilteredIds);
        if (isExploreActive() && mFilteredIds.contains(exploredId)) {
            mFilteredIds.clear();
            mFilteredIds.add(exploredId);
        }
        return buildAdTasks(mFilteredIds, native2InterIds);
    }

    /**
     * The helper is created once, with the current adLoadListener and a callback that reports
     * revenue under lastPlacement. A new load starts only when no ad is ready and none is loading,
     * which prevents overlapping requests.
     */
    public final void loadPangleAd(final String placement) {
        if (!canLoadPangle() || activity == null) {
            return;
        }
        if (pangleAd == null) {
            pangleAd = new PangleAdHelper(activity, pangleId);
            pangleAd.setListener(adLoadListener);
            pangleAd.setLoadCallback(new PangleAdHelper.Listener() {

                @Override
                public void onAdLoaded(BaseAdController ad) {
                    if (adTracker != null) {
                        adTracker.reportRevenue(ad.getSlotId(), lastPlacement, elapsedSince(loadStartTime), null, ad.getNetworkName(), "", -1, 0, ad.getAdSource(), ad.getPrice());
                    }
                }

                @Override
                public void onAdFailed(String type, String errorMessage) {
                    AdLog.debugWithTag(TAG, "pangle load finished with error: " + errorMessage);
                }
            });
        }
        if (!pangleAd.isAdReady() && !pangleAd.isLoading()) {
            pangleAd.loadAdWhenReady(placement);
        }
    }

    @Override
    public void onAdLoadRequested() {
        if (!cachedAds.isEmpty()) {
            cachedAds.get(0).dismiss();
            return;
        }
        InterstitialAdHelper selectNetworkAd = selectNetworkAd();
        if (selectNetworkAd instanceof PangleAdHelper) {
            ((PangleAdHelper) selectNetworkAd).onAdLoadRequested();
        } else if (selectNetworkAd instanceof AlternateInterstitialHelper) {
            ((AlternateInterstitialHelper) selectNetworkAd).onAdLoadRequested();
        }
    }


    @Override
    public void reloadConfig() {
        super.reloadConfig();

        List<String> tags = new ArrayList<>(adIds);
        removeDisabledIds(tags);
        loadNative2InterIds();

        String exploredIds = AdConfig.getExploredIds(getConfigKey());
        if (!TextUtils.isEmpty(exploredIds)) {
            // The last id of tags becomes the explore root, so tags must not be empty here, or
            // get(-1) throws IndexOutOfBoundsException.
            String lastInterId = tags.get(tags.size() - 1);
            boolean updated = DynamicConfigManager.getInstance().updateConfig(lastInterId, exploredIds);
            if (updated) {
                DynamicConfigManager.getInstance().dumpStatus();
                exploredId = lastInterId;
                // If updateConfig reports no change, the previous exploredId and explored ids are
                // kept. A change replaces the explored ids.
                exploredInterIds.clear();
                exploredInterIds.addAll(DynamicConfigManager.getInstance().getCurrentItemIds(exploredId));
            }
        } else {
            // An empty explored config turns explore off by clearing both the child ids and
            // exploredId.
            exploredInterIds.clear();
            exploredId = "";
        }
        exploreMode = AdConfig.getExploredCacheModel();
        AdLog.debugWithTag(TAG, "OxRemoteConfigHelper ExploredCacheModel ，" + exploreMode + ", ExploredInterID : " + exploredInterIds + ", Native2InterIds : " + native2InterIds);

        String pangleID = AdConfig.getPangleId(getConfigKey());
        AdLog.debugWithTag(TAG, "pangleID ，" + pangleID);
        if (!TextUtils.isEmpty(pangleID)) {
            // A blank pangle id in config leaves the previous pangleId in place.
            pangleId = pangleID;
        }

        String alternateValue = AdConfig.getAlternateValue(getConfigKey());
        AdLog.debugWithTag(TAG, "alternateValue ，" + alternateValue);
        if (!TextUtils.isEmpty(alternateValue)) {
            // The value has the form network:id, so "netA:123" sets alternateNetwork "netA" and
            // alternateId "123". Any other number of parts leaves both fields unchanged.
            String[] parts = alternateValue.split(":");
            if (parts.length == 2) {
                alternateId = parts[1];
                alternateNetwork = parts[0];
            }
        }


        // Added and native ids go in front of tags; in explore mode tags is then not used.
        addConfiguredIds(tags, native2InterIds);
        AdLog.debugWithTag(TAG, "UpdateAdUnitIds ，" + placement + ", mAdUnitIds : " + tags);
        adIds.clear();
        // In explore mode adIds becomes the explored child ids followed by exploredId, so
        // exploredId is the last entry that createTasks and removeDisabledIds look for.
        // Controllers that already exist get the new child list and ratio, so reused ones follow
        // the new config.
        if (isExploreActive()) {
            adIds.addAll(exploredInterIds);
            adIds.add(exploredId);
            for (String adId : exploredInterIds) {
                BaseAd ad = adsByKey.get(adId);
                if (ad != null) {
                    ad.setEvents(exploredInterIds);
                    ad.setRatio(DynamicConfigManager.getInstance().getCurrentRatio(exploredId, adId));
                }
            }
            BaseAd ad = adsByKey.get(exploredId);
            if (ad != null) {
                ad.setEvents(exploredInterIds);
                ad.setRatio(DynamicConfigManager.getInstance().getCurrentRatio(exploredId, ad.getSlotId()));
            }
        } else {
            adIds.addAll(tags);
        }
    }

    /**
     * The config has the form ids:value; if splitting on ':' does not give exactly two parts, both
     * fields keep their previous values.
     */
    private void loadNative2InterIds() {
        String native2Inter = AdConfig.getNative2InterConfig();
        if (!TextUtils.isEmpty(native2Inter)) {
            String[] parts = native2Inter.split(":");
            if (parts.length == 2) {
                native2InterIds = parts[0];
                native2Value = parts[1];
            }
        }
    }

    /**
     * Looks only at the two extra helpers, not at cachedAds.
     */
    public final boolean hasReadyAd() {
        return (pangleAd != null && pangleAd.isAdReady()) || (alternateAd != null && alternateAd.isAdReady());
    }

    /**
     * Builds the list of ready candidates, one summary per source, and returns List.toString, so
     * "[]" when none is ready.
     */
    public final String buildRevenueSummary() {
        List<String> allAds = new ArrayList<>();
        if (!cachedAds.isEmpty()) {
            BaseAd ad = cachedAds.get(0);
            allAds.add(formatAdSummary("max_main", ad.getSlotId(), ad.getNetworkName(), ad.getPrice()));
        }
        if (alternateAd != null && alternateAd.isAdReady()) {
            allAds.add(formatAdSummary("max_alternate", alternateAd.getCachedAdId(), alternateAd.getCachedAdNetwork(), alternateAd.getCachedRevenue()));
        }

        if (pangleAd != null && pangleAd.isAdReady()) {
            allAds.add(formatAdSummary("pangle", pangleAd.getCachedAdId(), pangleAd.getCachedAdNetwork(), pangleAd.getCachedRevenue()));
        }
        return allAds.toString();
    }

    /**
     * Returns 0.0 for any other choice, including a null selectAd or an empty cache.
     */
    public final double getMaxRevenue(InterstitialAdHelper selectAd) {
        if (selectAd instanceof AlternateInterstitialHelper && alternateAd != null) {
            return alternateAd.getCachedRevenue();
        } else if (selectAd == this && !cachedAds.isEmpty()) {
            return cachedAds.get(0).getPrice();
        }
        return 0.0;
    }

    /**
     * Example: ("pangle", "p1", "netX", 0.5) gives "pangle{id=p1,network=netX,price=0.5}".
     */
    public final String formatAdSummary(String type, String adId, String network, double revenue) {
        return type + "{id=" + adId + ",network=" + network + ",price=" + revenue + "}";
    }

    /**
     * Walking each split list backwards and inserting at index 0 keeps the config order at the
     * front. Example: tags [t1] with added ids "a,b" becomes [b, t1] then [a, b, t1]. Native ids
     * then go in front of those, and ids already present are skipped.
     */
    public final void addConfiguredIds(List<String> tags, String native2InterIds) {
        String addInterIds = AdConfig.getAddInterIds();
        AdLog.debugWithTag(TAG, "OxRemoteConfigHelper AddInterIds : " + addInterIds);
        if (!TextUtils.isEmpty(addInterIds)) {
            String[] split = addInterIds.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!tags.contains(split[i])) {
                    tags.add(0, split[i]);
                }
            }
        }
        AdLog.debugWithTag(TAG, "OxRemoteConfigHelper Native2InterIds : " + native2InterIds);
        if (!TextUtils.isEmpty(native2InterIds)) {
            String[] split = native2InterIds.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!tags.contains(split[i])) {
                    tags.add(0, split[i]);
                }
            }
        }
    }

    /**
     * Returns the ad unit behind the given source; an unknown type, or a source with no id, falls
     * back to adUnit.
     */
    public final String getAdUnitIdFor(String adType) {
        if ("max_main".equals(adType) && currentAd != null) {
            return currentAd.getSlotId();
        }
        if ("max_alternate".equals(adType) && alternateAd != null && !TextUtils.isEmpty(alternateAd.getCachedAdId())) {
            return alternateAd.getCachedAdId();
        }
        if ("pangle".equals(adType) && pangleAd != null && !TextUtils.isEmpty(pangleAd.getCachedAdId())) {
            return pangleAd.getCachedAdId();
        }
        return adUnit;
    }

    /**
     * Returns "[]" unless the strategy is STRATEGY_PRICE. The shown source is left out, so the
     * list holds only the ready competitors.
     */
    public final String buildPriceSummary(BiddingStrategy strategy, String excludeType) {
        if (BiddingStrategy.STRATEGY_PRICE != strategy) {
            return "[]";
        }
        List<String> prices = new ArrayList<>();
        if (!"max_main".equals(excludeType) && !cachedAds.isEmpty()) {
            BaseAd ad = cachedAds.get(0);
            prices.add(formatAdSummary("max_main", ad.getSlotId(), ad.getNetworkName(), ad.getPrice()));
        }
        if (!"max_alternate".equals(excludeType) && alternateAd != null && alternateAd.isAdReady()) {
            prices.add(formatAdSummary("max_alternate", alternateAd.getCachedAdId(), alternateAd.getCachedAdNetwork(), alternateAd.getCachedRevenue()));
        }
        if (!"pangle".equals(excludeType) && pangleAd != null && pangleAd.isAdReady()) {
            prices.add(formatAdSummary("pangle", pangleAd.getCachedAdId(), pangleAd.getCachedAdNetwork(), pangleAd.getCachedRevenue()));
        }
        return prices.toString();
    }

    public final String getAdSummaryForNetwork(String network) {
        if ("max_main".equals(network) && currentAd != null) {
            return formatAdSummary("max_main", currentAd.getSlotId(), currentAd.getNetworkName(), currentAd.getPrice());
        }
        if ("max_alternate".equals(network) && alternateAd != null) {
            return formatAdSummary("max_alternate", alternateAd.getCachedAdId(), alternateAd.getCachedAdNetwork(), alternateAd.getCachedRevenue());
        }
        if ("pangle".equals(network) && pangleAd != null) {
            return formatAdSummary("pangle", pangleAd.getCachedAdId(), pangleAd.getCachedAdNetwork(), pangleAd.getCachedRevenue());
        }
        return network;
    }

    /**
     * Checks run in order, so readiness wins over strategy. Example: selected "pangle" with no
     * cached or alternate ad gives "pangle_only_ready"; under STRATEGY_PRICE with both sides ready
     * it gives "price_priority_pangle_win".
     */
    public final String getPriorityReason(BiddingStrategy strategy, String selectedType) {
        boolean pangleReadyForReason = pangleAd != null && pangleAd.isAdReady();
        boolean maxReadyForReason = !cachedAds.isEmpty() || (alternateAd != null && alternateAd.isAdReady());
        if ("pangle".equals(selectedType) && !maxReadyForReason) {
            return "pangle_only_ready";
        }
        if (!"pangle".equals(selectedType) && !pangleReadyForReason) {
            return "max_only_ready";
        }
        if (BiddingStrategy.STRATEGY_PANGLE == strategy && "pangle".equals(selectedType)) {
            return "pangle_priority";
        }
        if (BiddingStrategy.STRATEGY_PRICE == strategy) {
            if ("pangle".equals(selectedType)) {
                return "price_priority_pangle_win";
            }
            return "price_priority_max_win";
        }

        return "max_priority";
    }
    public final void logShowEvent(String placement, String selectedType) {
        // The strategy is parsed again from config at each show, so the reported reason follows
        // the current config.
        BiddingStrategy strategy = BiddingStrategy.parse(AdConfig.getShowStrategy(getConfigKey()));
        AdEventReporter.reportAdShowingReason("interstitial", getAdUnitIdFor(selectedType), placement, strategy.getKey(), getPriorityReason(strategy, selectedType), getAdSummaryForNetwork(selectedType), buildRevenueSummary(), buildPriceSummary(strategy, selectedType), requestTime);
    }

    /**
     * A ready pangle ad goes first when no other ad is ready, when the strategy is
     * STRATEGY_PANGLE, or under STRATEGY_PRICE when its price is strictly higher. Example: 1.2
     * against 0.8 gives true; equal prices give false, so the other ad wins a tie.
     */
    public final boolean shouldShowPangleFirst(InterstitialAdHelper selectAd, boolean isPangleReady) {
        if (!isPangleReady) {
            return false;
        }
        if (selectAd == null) {
            AdLog.debugWithTag(TAG, "no max ad ready, show pangle");
            return true;
        }

        BiddingStrategy strategy = BiddingStrategy.parse(AdConfig.getShowStrategy(getConfigKey()));
        if (BiddingStrategy.STRATEGY_PANGLE == strategy) {
            AdLog.debugWithTag(TAG, "show strategy is pangle, show pangle first");
            return true;
        }

        if (BiddingStrategy.STRATEGY_PRICE == strategy) {

            double pangleHighestPrice = pangleAd != null ? pangleAd.getCachedRevenue() : 0.0;
            double maxRevenue = getMaxRevenue(selectAd);
            AdLog.debugWithTag(TAG, "show strategy = " + strategy.getKey() + ", pangleHighestPrice = " + pangleHighestPrice + ", maxRevenue = " + maxRevenue);

            if (pangleHighestPrice > maxRevenue) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes each disabled id from the given list, except the id that is last in the field adIds,
     * which is kept. adIds must be non-empty whenever the disable config is set.
     */
    public final void removeDisabledIds(List<String> ids) {
        String disableInterIds = AdConfig.getDisableInterIds();
        AdLog.debugWithTag(TAG, "OxRemoteConfigHelper DisableInterIds : " + disableInterIds);
        if (!TextUtils.isEmpty(disableInterIds)) {
            String[] split = disableInterIds.split(",");
            for (String disableId : split) {
                if (!TextUtils.isEmpty(disableId) && !adIds.get(adIds.size() - 1).equals(disableId)) {
                    ids.remove(disableId);
                }
            }
        }
    }

    @Override
    public void onAdEligible(String placement) {
        if (!canLoadAlternate() || activity == null) {
            return;
        }
        if (alternateAd == null) {
            alternateAd = new AlternateInterstitialHelper(activity, alternateId);
            alternateAd.setListener(adLoadListener);
            alternateAd.setLoadCallback(new AlternateInterstitialHelper.AlternateInterstitialListener() {

                @Override
                public void onAdLoaded(BaseAdController ad) {
                    if (adTracker != null) {
                        adTracker.reportRevenue(ad.getSlotId(), lastPlacement, elapsedSince(loadStartTime), null, ad.getNetworkName(), "", -1, 0, ad.getAdSource(), ad.getPrice());
                    }
                }

                @Override
                public void onAdFailed(String errorCode, String errorMessage) {
                    AdLog.debugWithTag(TAG, "alternate load finished with error: " + errorMessage);
                }
            });
        }
        if (!alternateAd.isAdReady() && !alternateAd.isLoading()) {
            alternateAd.loadAdWhenReady(placement);
        }
    }

    /**
     * With both ready, alternateAd wins only on a strictly higher cached revenue, so a tie returns
     * pangleAd; with neither ready it returns null.
     */
    public final InterstitialAdHelper selectNetworkAd() {
        boolean alternateReady = alternateAd != null && alternateAd.isAdReady();
        boolean pangleReady = pangleAd != null && pangleAd.isAdReady();

        if (!alternateReady && !pangleReady) {
            return null;
        }
        if (alternateReady && !pangleReady) {
            return alternateAd;
        }
        if (pangleReady && !alternateReady) {
            return pangleAd;
        }
        if (alternateAd.getCachedRevenue() > pangleAd.getCachedRevenue()) {
            return alternateAd;
        }
        return pangleAd;
    }

    /**
     * Chooses between the cache head and alternateAd only; pangleAd is weighed afterwards by
     * shouldShowPangleFirst. A tie in price returns this.
     */
    public final InterstitialAdHelper selectAdForShow() {
        boolean maxReady = !cachedAds.isEmpty();
        boolean alternateReady = alternateAd != null && alternateAd.isAdReady();

        if (!maxReady && !alternateReady) {
            return null;
        }
        if (!maxReady && alternateReady) {
            return alternateAd;
        }
        if (maxReady && !alternateReady) {
            return this;
        }
        double maxPrice = cachedAds.get(0).getPrice();
        if (alternateAd.getCachedRevenue() > maxPrice) {
            return alternateAd;
        }
        return this;
    }

    @Override
    public void setListener(AdLoadListener listener) {
        super.setListener(listener);
        if (pangleAd != null) {
            pangleAd.setListener(listener);
        }
        if (alternateAd != null) {
            alternateAd.setListener(listener);
        }
    }

    @Override
    public void showAd(String placement) {
        // Restriction is checked before readiness, so a restricted show sends no "Ad Not Ready"
        // report.
        if (AdRestrictManager.getInstance().isShowRestricted("interstitial")) {
            AdLog.debugWithTag(TAG, "show ad Restrict " + adUnit);
            handleShowRestricted();
            return;
        }
        // isAdReady also drops unloaded ads from the cache, so it runs before selectAdForShow
        // reads the cache head.
        if (!isAdReady()) {
            reportShowResult(placement, "Ad Not Ready");
            onAdLoadResult(placement, "Ad Not Ready");
            return;
        }

        if (AdConfig.isMemoryLimitReached("interstitial")) {
            AdEventReporter.reportMemoryLimited("interstitial", adUnit, placement, requestTime);
            reportShowResult(placement, "Memory limit reached");
            return;
        }
        boolean pangleReady = pangleAd != null && pangleAd.isAdReady();
        InterstitialAdHelper selectAd = selectAdForShow();
        // selectAdForShow runs before the pangle check, so the pangle decision can compare against
        // the chosen ad's price.
        if (shouldShowPangleFirst(selectAd, pangleReady)) {
            logShowEvent(placement, "pangle");
            pangleAd.showAd(placement);
            return;
        }

        if (selectAd instanceof AlternateInterstitialHelper) {
            logShowEvent(placement, "max_alternate");
            selectAd.showAd(placement);

            return;
        }

        if (selectAd == this) {
            AdLog.debugWithTag(TAG, "show start,cacheAds size is " + cachedAds.size());
            onAdLoadResult(placement, null);
            // The head is removed before showing so the same ad cannot be shown twice. adUnit,
            // adSource and networkName take the chosen ad's values before super.showAd is called.
            currentAd = cachedAds.remove(0);
            adUnit = currentAd.getSlotId();
            adSource = currentAd.getAdSource();
            networkName = currentAd.getNetworkName();
            currentAd.setRequestLatency(requestTime);
            super.showAd(placement);
            logShowEvent(placement, "max_main");
            AdLog.debugWithTag(TAG, "show end,cacheAds size is " + cachedAds.size() + ", Revenue ==" + currentAd.getPrice() + ", AdUnitId " + currentAd.getSlotId());
            currentAd.show(placement);
            return;
        }

        if (pangleReady) {
            logShowEvent(placement, "pangle");
            pangleAd.showAd(placement);
            return;
        }

        // adUnit is cleared and a load result with "ad is null" is sent when no source was chosen.
        adUnit = "";
        onAdLoadResult(placement, "ad is null");
    }

    @Override
    public boolean isAdReady() {
        // Ads held by AdCacheManager for this config key are merged into cachedAds on every call,
        // through the same replace or insert rules as a fresh load.
        List<BaseAd> cachedAdWrappers = AdCacheManager.getInstance().getList("interstitial", getConfigKey());
        if (cachedAdWrappers != null && !cachedAdWrappers.isEmpty()) {
            for (BaseAd adWrapper : cachedAdWrappers) {
                if (adWrapper instanceof BaseAdController) {
                    addAdToCache((BaseAdController) adWrapper);
                }
            }
        }

        if (cachedAds.isEmpty()) {
            return hasReadyAd();
        }

        // drop cached ads that are no longer loaded
        List<BaseAdController> invalidAds = new ArrayList<>();
        List<String> invalidAdIds = new ArrayList<>();
        boolean hasValidAd = false;
        for (BaseAdController ad : cachedAds) {
            if (ad.isLoaded()) {
                hasValidAd = true;
            } else {
                invalidAdIds.add(ad.getSlotId());
                ad.reset();
                invalidAds.add(ad);
            }
        }

        if (!invalidAds.isEmpty()) {
            cachedAds.removeAll(invalidAds);
            AdEventReporter.reportDeleteExpireAd("interstitial", invalidAdIds.toString(), placement, requestTime, cachedAds.size(), invalidAds.size());
        }
        return hasValidAd || hasReadyAd();
    }

}
