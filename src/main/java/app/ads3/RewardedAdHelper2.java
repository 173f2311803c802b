/*
 * Loads and shows rewarded ads from three sources: a cache of main ads filled by a task scheduler
 * over the configured unit ids, an alternate helper, and a Pangle helper. loadAd builds the
 * request list from configured ids not yet cached and runs them as tasks. It then starts Pangle,
 * while onAdStatusChanged starts the alternate source. Each successful main load goes into
 * cacheAds, and isReady first merges ads from the shared cache manager and drops entries that are
 * no longer loaded. showAd passes restriction, readiness and memory checks, then shows Pangle, the
 * alternate, or the head of cacheAds according to the configured strategy and prices, and reports
 * why that source was chosen. reloadConfig, which the constructor runs, fills adUnitIds, the
 * explore state and the alternate and Pangle unit ids before any load.
 */
package app.ads3;

import android.app.Activity;
import android.text.TextUtils;

import ads.analytics.AdAnalytics;

import app.ads.rewarded.RewardedAd2;
import app.ads.rewarded.RewardedAdListener;

import app.ads3.AdConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also acts as one of the show sources: selectShowSource returns this when the head of cacheAds
 * should be shown.
 */
public class RewardedAdHelper2 extends RewardedAd2 {
     /**
      * Holds the ad taken off the head of cacheAds by the last main show, so show-failure reports,
      * getNetworkName and buildAdInfo can still describe it after it leaves the cache.
      */
     public PangleRewardedAd currentMaxAd;
     /**
      * Created lazily in onAdStatusChanged, and only when the alternate source is enabled and an
      * activity is present.
      */
     public RewardedAdHelper alternateAd;
     /**
      * Created lazily in loadPangleAd, and only when Pangle is enabled and an activity is present.
      */
     public PangleRewardedAdHelper pangleAd;
     /**
      * Loaded main ads in arrival order; index 0 is both the ad shown next and the one whose price
      * is compared against the other sources. Copy-on-write iterators walk a snapshot, so changes
      * made while isReady or removeLoaded iterate do not affect that pass.
      */
     public final CopyOnWriteArrayList cacheAds = new CopyOnWriteArrayList();

     /**
      * Starts at 0 and is raised to the price of the explored unit's ad when it loads in multi-ad
      * mode; createTasks hands it to every controller it creates or reuses.
      */
     public double floorRevenue = 0;
     public static RewardedAdHelper2 instance;

     /**
      * reloadConfig runs right after the super constructor so the id lists and source unit ids
      * exist before the first load.
      */
     public RewardedAdHelper2(Activity activity, String adUnitId) {
        super(activity, adUnitId);
         reloadConfig();
    }

    // 获取单例实例
    public static synchronized RewardedAdHelper2 getInstance(Activity activity, String adUnitId) {
        // Only the first call constructs; later calls return that same object and ignore their
        // activity and adUnitId arguments.
        if (instance == null) {
            instance = new RewardedAdHelper2(activity, adUnitId);
        }
        return instance;
    }


    @Override
    public void loadAd(String scene, boolean b) {
        super.loadAd(scene, b);

        // The scene replaces the field adUnitId, so later revenue and error reports carry the
        // scene as their unit or placement value.
        adUnitId = scene;
        // Cleared for each round so that this round's onFailure and onAbort callbacks decide
        // afresh whether the load counts as failed.
        loadPending = false;

        // The task list is built before Pangle starts, and the main round is independent of the
        // Pangle load result.
        List requestIds = buildRequestIds();
        loadAdsInternal(requestIds);

        // pangle 加载
         loadPangleAd(scene);
    }

    /**
     * 加载 pangle 广告
     *
     * @param scene 广告场景
     */
    private void loadPangleAd(String scene) {
        // 判断开关是否开启
        if (!isPangleEnabled()) {
            return;
        }

        if (activity == null) {
            return;
        }

        // The helper, its listener and its load callback are set up once; later listener changes
        // reach it through setListener.
        if (pangleAd == null) {
            pangleAd = new PangleRewardedAdHelper(activity, pangleAdUnitId);
            pangleAd.setListener(listener);

            pangleAd.setRewardedCallback(new PangleRewardedAdHelper.LoadCallback() {
                @Override
                public void onAdReady(PangleRewardedAd ad) {
                    // Pangle results carry no waterfall data, so the report uses an empty
                    // waterfall name, -1 responses and 0 latency.
                    if (adCallback != null) {
                        AdEventReporter reporter = adCallback;
                        String shownAdId = ad.getSlotId();
                        String placementName = placement;
                        long requestDuration = elapsedSince(loadStartTime);
                        String networkName = ad.getNetworkName();
                        String waterfallName = "";
                        int responseCount = -1;
                        long loadLatencyMillis = 0;
                        String adSource = ad.getAdSource();
                        double priceFloor = ad.getPrice();
                        reporter.reportRevenue(shownAdId, placementName, requestDuration, null, networkName, waterfallName, responseCount, loadLatencyMillis, adSource, priceFloor);
                    }
                }

                @Override
                public void onAdError(String adUnitId, String error) {
                    AdLog.debugWithTag("MaxRewardedAdHelper", "pangle load finished with error: " + error);
                }
            });
        }

        // 判断广告加载
        if (pangleAd.isReady() || pangleAd.isLoading()) {
            return;
        }
        pangleAd.load(scene);
    }

    /**
     * Returns the unit id of the named source rather than a network, falling back to shownAdId
     * when the source is missing or its id is empty. For example, "pangle" with pangleAd still
     * null yields shownAdId.
     */
    private String getNetworkName(String waterfallName) {
        // 根据不同的 waterfall 类型获取对应的广告位 id
        if ("max_main".equals(waterfallName)) {
            // max 主广告
            if (currentMaxAd != null) {
                return currentMaxAd.getSlotId();
            }
        } else if ("max_alternate".equals(waterfallName)) {
            // max 备用广告
            if (alternateAd != null && !TextUtils.isEmpty(alternateAd.getCurrentAdUnitId())) {
                return alternateAd.getCurrentAdUnitId();
            }
        } else if ("pangle".equals(waterfallName)) {
            // pangle 广告
            if (pangleAd != null && !TextUtils.isEmpty(pangleAd.getFirstAdId())) {
                return pangleAd.getFirstAdId();
            }
        }

        // 默认返回主广告 slotId
        return shownAdId;

    }

    /**
     * Wraps each id in an AdTaskItem of type "rewarded", keeping order; an empty list gives an
     * empty result.
     */
    private List buildRewardedList(List ids) {
        List adTaskItems = new ArrayList();
        if (!ids.isEmpty()) {
            Iterator iterator = ids.iterator();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                adTaskItems.add(new AdTaskItem(id, "rewarded"));
            }
        }
        return adTaskItems;
    }

    /**
     * Expects a list of AdTaskItem, not raw ids. An empty list only logs and returns, so no
     * scheduler callback runs and loadPending keeps its current value.
     */
    private void loadAdsInternal(List mInfos) {
        if (mInfos.isEmpty()) {
            AdLog.debug("loadAdInternal ids size is 0");
            return;
        }

        int size;
        // Multi-ad mode runs every task at once; otherwise AdConfig derives the concurrency from
        // the number of ids.
        if (isMultiAdMode()) {
            size = mInfos.size();
        } else {
            size = AdConfig.getLoadConcurrency(mInfos.size());
        }
        AdTaskScheduler scheduler = new AdTaskScheduler(size);

        List tasks = new ArrayList();
        createTasks(mInfos, tasks);

        // The scheduler reports each task's outcome through onSuccess or onFailure and ends the
        // round with onAbort.
        scheduler.start(tasks, new AdTaskScheduler.ResultCallback() {
            @Override
            public void onSuccess(BaseAd ad) {
                AdLog.debug("Task " + ad.getSortOrder() + " success，Stop all task " + ad.getSortOrder());
                //有一个 task 加载成功
                if (ad instanceof MaxRewardedAdController) {
                    replaceOrAddAd((MaxRewardedAdController) ad);
                }
                if (adCallback != null) {
                    // Waterfall details come from the MaxAd when present; a missing waterfall
                    // gives a null name, -1 responses and -1 latency, while a missing MaxAd gives
                    // "", -1 and 0.
                    if (ad.getMaxAd() != null) {
                        MaxAdWaterfallInfo waterfall = ad.getMaxAd().getWaterfall();
                        String s = waterfall != null ? waterfall.getName() : null;
                        AdLog.debug("Request MaxInterstitialAdHelper onAdLoaded, waterfallName == " + s);
                        int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;

                        AdEventReporter reporter = adCallback;
                        String shownAdId = ad.getSlotId();
                        String scene = adUnitId;
                        long requestDuration = elapsedSince(loadStartTime);
                        String networkName = ad.getNetworkName();
                        String waterfallName = s;
                        int responseCount = size;
                        long loadLatencyMillis = latency;
                        String mAdSource = ad.getAdSource();
                        double priceFloor = ad.getPrice();

                        reporter.reportRevenue(shownAdId, scene, requestDuration, null, networkName, waterfallName, responseCount, loadLatencyMillis, mAdSource, priceFloor);
                    } else {
                        AdEventReporter reporter = adCallback;
                        String shownAdId = ad.getSlotId();
                        String scene = adUnitId;
                        long requestDuration = elapsedSince(loadStartTime);
                        String networkName = ad.getNetworkName();
                        String waterfallName = "";
                        int responseCount = -1;
                        long loadLatencyMillis = 0;
                        String adSource = ad.getAdSource();
                        double priceFloor = ad.getPrice();

                        reporter.reportRevenue(shownAdId, scene, requestDuration, null, networkName, waterfallName, responseCount, loadLatencyMillis, adSource, priceFloor);
                    }
                }

                // Explore step: once the explored unit loads, its price becomes the floor and the
                // excluded ids not yet cached are requested in a second round. For example,
                // excludedIds [a, b] with a already cached requests only b, with floorRevenue set
                // to the explored ad's price.
                if (isMultiAdMode() && exploredAdUnitId.equals(ad.getSlotId())) {
                    // 更新 mFloorRevenue
                    floorRevenue = ad.getPrice();
                    AdLog.debug("mFloorRevenue " + floorRevenue);

                    List explore_cache_list = new ArrayList(excludedIds);

                    // 根据已经加载的更新不需要再请求已经加载生效的
                    removeLoaded(explore_cache_list);

                    if (!explore_cache_list.isEmpty()) {

                        // 包装为 AdTaskItem 列表
                        List adTaskItems = buildRewardedList(explore_cache_list);

                        loadAdsInternal(adTaskItems);
                    }
                }

            }

            @Override
            public void onFailure(BaseAd ad, String errorMessage) {
                AdLog.debug("Task " + ad.getSortOrder() + " error " + errorMessage + " Failed，Load next task");
                // In multi-ad mode only a failure of the explored unit marks the round as pending;
                // failures of other ids do not.
                if (isMultiAdMode() && exploredAdUnitId.equals(ad.getSlotId())) {
                    loadPending = true;
                }
            }

            @Override
            public void onAbort(BaseAd mFallback, String errorMessage) {
                AdLog.debugWithTag("MaxRewardedAdHelper", "Task onAllTasksFinished");
                // In single mode, or when the last task belongs to an excluded id, the round
                // counts as failed only if nothing is cached.
                if (!isMultiAdMode() || excludedIds.contains(mFallback.getSlotId())) {
                    loadPending = cacheAds.isEmpty();
                }
                // A load error is reported only when loadPending is set, whether by this block or
                // by an earlier explored-unit failure.
                if (adCallback != null && loadPending) {
                    //上报loadError
                    AdEventReporter reporter = adCallback;
                    String slotId = mFallback == null ? "" : mFallback.getSlotId();
                    String adUnit = adUnitId;
                    long waterfallDuration = elapsedSince(loadStartTime);
                    reporter.reportError(slotId, errorMessage, errorMessage, adUnit, waterfallDuration);
                }
                AdLog.debug("isAllFailed : " + loadPending);
            }
        });
    }

    // 去除已经缓存的广告位 id
    private void removeLoaded(List ids) {
        // Each cached ad's slot id is removed from the list; List.remove(Object) drops only the
        // first occurrence of a repeated id.
        if (!cacheAds.isEmpty()) {
            Iterator iterator = cacheAds.iterator();
            while (iterator.hasNext()) {
                BaseAd ad = (BaseAd) iterator.next();
                ids.remove(ad.getSlotId());
            }
        }
    }

    /**
     * Requests configured ids that are not cached. In multi-ad mode, if the explored id still
     * needs loading it is requested alone, and the excluded ids follow from onSuccess. For
     * example, [a, b, x] with x explored and nothing cached gives [x], while with x cached it
     * gives [a, b].
     */
    private List buildRequestIds() {
        List ids = new ArrayList(adUnitIds);
        removeLoaded(ids);
        if (isMultiAdMode() && ids.contains(exploredAdUnitId)) {
            ids.clear();
            ids.add(exploredAdUnitId);
        }
        return buildRewardedList(ids);
    }

    /**
     * Ignores cacheAds; only the Pangle and alternate helpers count here.
     */
    private boolean hasAnyReadyAd() {
        boolean pangleReady = pangleAd != null && pangleAd.isReady();
        boolean alternateReady = alternateAd != null && alternateAd.isReady();
        return pangleReady || alternateReady;
    }

    /**
     * Reuses the controller kept in adsById for an id, refreshing its timeout and floor; otherwise
     * it creates one and stores it for later rounds. The index i passed as sort order is the
     * position in this request, not in adUnitIds.
     */
    private void createTasks(List items, List tasks) {
        for (int i = 0; i < items.size(); i++) {
            String id = ((AdTaskItem) items.get(i)).getId();
            AdLog.debug("Request MaxRewardedAdHelper frequency " + i + ", id = " + id);
            BaseAd ad = (BaseAd) adsById.get(id);
            if (ad == null) {
                // 是否为配置中的最后一个 id
                boolean isLast;
                // An empty adUnitIds yields false instead of reading index -1.
                if (!adUnitIds.isEmpty()) {
                    isLast = id.equals(adUnitIds.get(adUnitIds.size() - 1));
                } else {
                    isLast = false;
                }
                MaxRewardedAdController controller = new MaxRewardedAdController(id, activity, adUnitId, i, adOptions, adCallback, isLast, timeoutMillis, excludedIds, DynamicConfigManager.getInstance().getCurrentRatio(exploredAdUnitId, id), floorRevenue, getSlotId());
                tasks.add(new AdTaskScheduler.Task(controller));
                adsById.put(id, controller);
            } else {
                ad.setLoadTimeout(timeoutMillis);
                ad.setFloorRevenue(floorRevenue);
                tasks.add(new AdTaskScheduler.Task(ad));
            }
        }
    }

    /**
     * Without a shown main ad, the report carries nulls and -1 responses; with one whose MaxAd is
     * missing, it carries empty strings and 0 responses.
     */
    private void notifyShowFailed(String scene, String reason) {
        if (adCallback != null) {
            if (currentMaxAd == null) {
                adCallback.reportShowFailed(shownAdId, reason, scene, null, null, null, -1, null, elapsedSince(loadStartTime));
                return;
            }
            MaxAd ad = currentMaxAd.getMaxAd();
            int responseCount;
            String creativeId;
            String waterfallName;
            String networkName;
            if (ad != null) {
                MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                waterfallName = waterfall != null ? waterfall.getName() : null;
                responseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                networkName = ad.getNetworkName();
                creativeId = ad.getCreativeId();
            } else {
                responseCount = 0;
                networkName = "";
                waterfallName = "";
                creativeId = "";
            }
            adCallback.reportShowFailed(shownAdId, reason, scene, null, networkName, waterfallName, responseCount, creativeId, elapsedSince(loadStartTime));
        }
    }

    /**
     * Lists every source that can show now, e.g. "[max_main{...}, pangle{...}]"; only the head of
     * cacheAds represents the main cache.
     */
    private String describeLoadedAds() {
        List ads = new ArrayList();
        if (!cacheAds.isEmpty()) {
            BaseAd mainAd = (PangleRewardedAd) cacheAds.get(0);
            ads.add(formatAdSummary("max_main", mainAd.getSlotId(), mainAd.getNetworkName(), mainAd.getPrice()));
        }
        if (alternateAd != null && alternateAd.isReady()) {
            ads.add(formatAdSummary("max_alternate", alternateAd.getCurrentAdUnitId(), alternateAd.getCurrentNetworkName(), alternateAd.getCurrentRevenue()));
        }
        if (pangleAd != null && pangleAd.isReady()) {
            ads.add(formatAdSummary("pangle", pangleAd.getFirstAdId(), pangleAd.getFirstAdSource(), pangleAd.getFirstAdRevenue()));
        }
        return ads.toString();
    }

    /**
     * Summarises the chosen source; an unknown name, or a source that is still null, returns the
     * name itself.
     */
    private String buildAdInfo(String waterfallName) {
        if ("max_main".equals(waterfallName) && currentMaxAd != null) {
            return formatAdSummary("max_main", currentMaxAd.getSlotId(), currentMaxAd.getNetworkName(), currentMaxAd.getPrice());
        }
        if ("max_alternate".equals(waterfallName) && alternateAd != null) {
            return formatAdSummary("max_alternate", alternateAd.getCurrentAdUnitId(), alternateAd.getCurrentNetworkName(), alternateAd.getCurrentRevenue());
        }
        if ("pangle".equals(waterfallName) && pangleAd != null) {
            return formatAdSummary("pangle", pangleAd.getFirstAdId(), pangleAd.getFirstAdSource(), pangleAd.getFirstAdRevenue());
        }
        return waterfallName;
    }

    /**
     * Example: ("pangle", "p1", "net", 0.5) gives "pangle{id=p1,network=net,price=0.5}".
     */
    private String formatAdSummary(String source, String adUnitId, String networkName, double price) {
        return source + "{id=" + adUnitId + ",network=" + networkName + ",price=" + price + "}";
    }

    /**
     * One-sided readiness is checked before strategy. For example, choosing "max_main" while
     * Pangle is not ready gives "max_only_ready" under any strategy. Under the price strategy with
     * both sides ready, choosing "pangle" gives "price_priority_pangle_win".
     */
    private String getReasonCode(BiddingStrategy strategy, String waterfallName) {
        boolean pangleReady = pangleAd != null && pangleAd.isReady();
        boolean maxReady = !cacheAds.isEmpty() || (alternateAd != null && alternateAd.isReady());

        if ("pangle".equals(waterfallName) && !maxReady) {
            return "pangle_only_ready";
        }
        if (!"pangle".equals(waterfallName) && !pangleReady) {
            return "max_only_ready";
        }
        if (BiddingStrategy.STRATEGY_PANGLE == strategy && "pangle".equals(waterfallName)) {
            return "pangle_priority";
        }
        if (BiddingStrategy.STRATEGY_PRICE == strategy) {
            if ("pangle".equals(waterfallName)) {
                return "price_priority_pangle_win";
            }
            return "price_priority_max_win";
        }
        return "max_priority";
    }

    private void reportShowStrategy(String waterfallName, String selectedName) {
        // The strategy is parsed from config on each call, so it matches what shouldShowPangle
        // read for the same show.
        BiddingStrategy strategy = BiddingStrategy.parse(AdConfig.getShowStrategy(getSlotId()));
        AdAnalytics.reportAdShowingReason("rewarded",
                getNetworkName(selectedName),
                waterfallName,
                strategy.getKey(),
                getReasonCode(strategy, selectedName),
                buildAdInfo(selectedName),
                describeLoadedAds(),
                buildStrategyInfo(strategy, selectedName),
                timeoutMillis);
    }

    /**
     * Only the price strategy lists candidates: every ready source other than the selected one,
     * i.e. the ones that lost; any other strategy gives "[]".
     */
    private String buildStrategyInfo(BiddingStrategy strategy, String waterfallName) {
        if (BiddingStrategy.STRATEGY_PRICE != strategy) {
            return "[]";
        }
        List candidates = new ArrayList();
        if (!"max_main".equals(waterfallName) && !cacheAds.isEmpty()) {
            BaseAd mainAd = (PangleRewardedAd) cacheAds.get(0);
            candidates.add(formatAdSummary("max_main", mainAd.getSlotId(), mainAd.getNetworkName(), mainAd.getPrice()));
        }
        if (!"max_alternate".equals(waterfallName) && alternateAd != null && alternateAd.isReady()) {
            candidates.add(formatAdSummary("max_alternate", alternateAd.getCurrentAdUnitId(), alternateAd.getCurrentNetworkName(), alternateAd.getCurrentRevenue()));
        }
        if (!"pangle".equals(waterfallName) && pangleAd != null && pangleAd.isReady()) {
            candidates.add(formatAdSummary("pangle", pangleAd.getFirstAdId(), pangleAd.getFirstAdSource(), pangleAd.getFirstAdRevenue()));
        }
        return candidates.toString();
    }

    @Override
    public boolean isReady() {
        // PangleRewardedAd items from the shared cache manager are merged into cacheAds first, so
        // ads loaded elsewhere count as ready here.
        List cached = AdCacheManager.getInstance().getList("rewarded", getSlotId());
        if (cached != null && !cached.isEmpty()) {
            Iterator iterator = cached.iterator();
            while (iterator.hasNext()) {
                BaseAd item = (BaseAd) iterator.next();
                if (item instanceof PangleRewardedAd) {
                    replaceOrAddAd((PangleRewardedAd) item);
                }
            }
        }

        // With nothing cached, readiness depends only on the Pangle and alternate helpers.
        if (cacheAds.isEmpty()) {
            return hasAnyReadyAd();
        }

        List expired = new ArrayList();
        List expiredIds = new ArrayList();
        boolean hasValid = false;
        Iterator it = cacheAds.iterator();
        while (it.hasNext()) {
            PangleRewardedAd item = (PangleRewardedAd) it.next();
            // Entries that are no longer loaded are released and collected, then removed after the
            // loop instead of during it.
            if (item.isLoaded()) {
                hasValid = true;
            } else {
                expiredIds.add(item.getSlotId());
                item.release();
                expired.add(item);
            }
        }

        if (!expired.isEmpty()) {
            cacheAds.removeAll(expired);
            // The report carries the expired ids, the number of entries left and the number
            // removed.
            AdAnalytics.reportDeleteExpireAd("rewarded", expiredIds.toString(), adUnitId, timeoutMillis, cacheAds.size(), expired.size());
        }
        // Example: with two cached ads where one has expired, the expired one is dropped and
        // hasValid stays true, so the result is true.
        return hasValid || hasAnyReadyAd();
    }

    /**
     * Starts the alternate source, passing slotId as its load argument.
     */
    @Override
    public void onAdStatusChanged(String slotId) {
        // 加载备源广告
        if (!isAlternateEnabled()) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (alternateAd == null) {
            alternateAd = new RewardedAdHelper(activity, alternateAdUnitId);
            alternateAd.setListener(listener);

            alternateAd.setShowCallback(new RewardedAdHelper.ShowCallback() {
                @Override
                public void onAdReady(PangleRewardedAd ad) {
                    if (adCallback != null) {
                        AdEventReporter reporter = adCallback;
                        String shownAdId = ad.getSlotId();
                        String placementName = placement;
                        long requestDuration = elapsedSince(loadStartTime);
                        String networkName = ad.getNetworkName();
                        String waterfallName = "";
                        int responseCount = -1;
                        long loadLatencyMillis = 0;
                        String adSource = ad.getAdSource();
                        double priceFloor = ad.getPrice();
                        reporter.reportRevenue(shownAdId, placementName, requestDuration, null, networkName, waterfallName, responseCount, loadLatencyMillis, adSource, priceFloor);
                    }
                }

                @Override
                public void onAdFailed(String placementId, String error) {
                    AdLog.debugWithTag("MaxRewardedAdHelper", "alternate load finished with error: " + error);
                }
            });
        }

        // Skipping when ready or reloading keeps a second alternate load from starting.
        if (alternateAd.isReady() || alternateAd.isReloading()) {
            return;
        }

        alternateAd.load(slotId);
    }

    /**
     * Chooses between Pangle and the alternate only. A tie goes to Pangle because the comparison
     * is strict; for example, 0.3 against 0.3 returns pangleAd. Returns null when neither is
     * ready.
     */
    public final RewardedAd2 selectBestSource() {
        boolean pangleReady = pangleAd != null && pangleAd.isReady();
        boolean alternateReady = alternateAd != null && alternateAd.isReady();
        if (!pangleReady && !alternateReady) {
            return null;
        }
        if (pangleReady && alternateReady) {
            double maxAlternatePrice = alternateAd.getCurrentRevenue();
            double pangleAdRevenue = pangleAd.getFirstAdRevenue();
            if (maxAlternatePrice > pangleAdRevenue) {
                return alternateAd;
            } else {
                return pangleAd;
            }
        } else if (alternateReady) {
            return alternateAd;
        } else {
            return pangleAd;
        }
    }

    /**
     * Chooses between the head of cacheAds (this) and the alternate; a tie goes to this, and null
     * means neither can show.
     */
    public final RewardedAd2 selectShowSource() {

        boolean notEmpty = !cacheAds.isEmpty();
        boolean alternateReady = alternateAd != null && alternateAd.isReady();

        if (!notEmpty && !alternateReady) {
            return null;
        }

        if (notEmpty && alternateReady) {
            if (alternateAd.getCurrentRevenue() > ((PangleRewardedAd) cacheAds.get(0)).getPrice()) {
                return alternateAd;
            } else {
                return this;
            }
        } else if (alternateReady) {
            return alternateAd;
        } else {
            return this;
        }
    }

    @Override
    public void showAd(String waterfallName) {
        // 判断应用显示广告情况
        if (ShowRestrictionManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.debugWithTag("MaxRewardedAdHelper", "show ad Restrict " + shownAdId);
            reportShowRestricted();
            return;
        }

        // isReady also merges the shared cache and purges expired entries, so it must run before
        // any source is chosen.
        if (!isReady()) {
            notifyShowFailed(waterfallName, "Ad Not Ready");
            onShowFailed(waterfallName, "Ad Not Ready");
            return;
        }

        if (AdConfig.isMemoryLimited("rewarded")) {
            AdAnalytics.reportMemoryLimited("rewarded", shownAdId, waterfallName, timeoutMillis);
            notifyShowFailed(waterfallName, "Memory limit reached");
            return;
        }

        // Pangle readiness is read once and used both for the Pangle decision and for the final
        // fallback.
        final boolean pangleReady = pangleAd != null && pangleAd.isReady();
        final RewardedAd2 selectedSource = selectShowSource();

        // pangle 先判断价格 pangle 与 max 广告位高的先展示
        if (shouldShowPangle(selectedSource, pangleReady)) {
            reportShowStrategy(waterfallName, "pangle");
            pangleAd.showAd(waterfallName);
            return;
        }

        // 判断备用是否展示，否则展示主广告
        if (selectedSource instanceof RewardedAdHelper) {
            reportShowStrategy(waterfallName, "max_alternate");
            selectedSource.showAd(waterfallName);
            return;
        } else if (selectedSource == this) {

            // Shadows the field adUnitId; it holds the waterfall name passed in.
            String adUnitId = waterfallName;
            AdLog.debug("show start,cacheAds size is " + cacheAds.size());
            onShowFailed(adUnitId, null);

            // Removing the head means the next show uses the following cached ad, while
            // currentMaxAd keeps this one for reports.
            currentMaxAd = (PangleRewardedAd) cacheAds.remove(0);
            shownAdId = currentMaxAd.getSlotId();
            currentMaxAd.setRequestLatency(timeoutMillis);

            adSource = currentMaxAd.getAdSource(); // 数据源
            networkName = currentMaxAd.getNetworkName(); // ad network name.
            super.showAd(waterfallName);

            reportShowStrategy(adUnitId, "max_main");

            AdLog.debug("show end,cacheAds size is " + cacheAds.size() + ", Revenue ==" + (currentMaxAd.getMaxAd() == null ? 0 : currentMaxAd.getMaxAd().getRevenue()) + ", AdUnitId " + currentMaxAd.getSlotId());
            currentMaxAd.show(adUnitId);

        } else if (pangleReady) {
            reportShowStrategy(waterfallName, "pangle");
            pangleAd.showAd(waterfallName);
        } else {
            // No source could be chosen, so shownAdId is cleared before the failure is signalled.
            shownAdId = "";
            onShowFailed(waterfallName, "ad is null");
        }
    }

    @Override
    public void setListener(RewardedAdListener listener) {
        // Helpers that exist now are updated; helpers created later receive the listener when they
        // are built.
        super.setListener(listener);

        // 设置广告的回调
        if (pangleAd != null) {
            pangleAd.setListener(listener);
        }
        if (alternateAd != null) {
            alternateAd.setListener(listener);
        }
    }


    @Override
    public void reloadConfig() {
        super.reloadConfig();

        // Filtering works on a copy because removeDisabledIds reads the last element of the
        // unfiltered adUnitIds.
        List mIds = new ArrayList(adUnitIds);

        removeDisabledIds(mIds);

        String originalValue = AdConfig.getExploreConfig(getSlotId());

        if (!TextUtils.isEmpty(originalValue)) {
            // The last id of the filtered list becomes the explored unit, but only if updateConfig
            // accepts the config; then excludedIds is refilled from the manager.
            String newRVID = (String) mIds.get(mIds.size() - 1);
            if (DynamicConfigManager.getInstance().updateConfig(newRVID, originalValue)) {
                DynamicConfigManager.getInstance().dumpStatus();
                exploredAdUnitId = newRVID;
                excludedIds.clear();
                excludedIds.addAll(DynamicConfigManager.getInstance().getCurrentItemIds(exploredAdUnitId));
            }
        } else {
            // Without explore config, the explore state is cleared.
            excludedIds.clear();
            exploredAdUnitId = "";
        }

        exploreMode = AdConfig.getExploreCacheModel();
        AdLog.debugWithTag("MaxRewardedAdHelper", "OxRemoteConfigHelper ExploredCacheModel ，" + exploreMode);

        String pangleID = AdConfig.getPangleId(getSlotId());
        AdLog.debugWithTag("MaxRewardedAdHelper", "pangleID ，" + pangleID);
        if (!TextUtils.isEmpty(pangleID)) {
            pangleAdUnitId = pangleID;
        }

        String alternateValue = AdConfig.getAlternateValue(getSlotId());
        AdLog.debugWithTag("MaxRewardedAdHelper", "alternateValue ，" + alternateValue);
        if (!TextUtils.isEmpty(alternateValue)) {
            // The expected format is "network:unitId"; for example, "net:u1" sets network "net"
            // and unit "u1". Any other number of parts leaves the previous values in place.
            String[] split = alternateValue.split(":");
            if (split.length == 2) {
                alternateAdUnitId = split[1];
                alternateNetwork = split[0];
            }
        }

        // 从远端配置获取添加的 RVID（添加在最前）
        addRemoteIds(mIds);
        AdLog.debugWithTag("MaxRewardedAdHelper", "UpdateAdUnitIds ，" + adUnitId + ", mAdUnitIds : " + mIds);

        // adUnitIds is rebuilt. In multi-ad mode it becomes the excluded ids followed by the
        // explored id, and existing controllers get the new events and ratio; otherwise it takes
        // the filtered list with remote ids in front.
        adUnitIds.clear();

        if(isMultiAdMode()){
            adUnitIds.addAll(excludedIds);
            adUnitIds.add(exploredAdUnitId);
            for(String excludedId : (List<String>) excludedIds){
                BaseAd ad = (BaseAd)adsById.get(excludedId);
                if(ad != null){
                    ad.setEvents(excludedIds);
                    ad.setRatio(DynamicConfigManager.getInstance().getCurrentRatio(exploredAdUnitId, excludedId));
                }
            }
            BaseAd controller = (BaseAd)adsById.get(exploredAdUnitId);
            if(controller != null){
                controller.setEvents(excludedIds);
                controller.setRatio(DynamicConfigManager.getInstance().getCurrentRatio(exploredAdUnitId, controller.getSlotId()));
            }

        }else{
            adUnitIds.addAll(mIds);
        }

    }

    /**
     * In multi-ad mode with explore mode "New", an ad whose slot id is already cached replaces
     * that entry in place and is reported; every other case goes to addAdToCache.
     */
    private void replaceOrAddAd(PangleRewardedAd ad) {
        if (isMultiAdMode() && exploreMode.equals("New")) {
            for (int i = 0; i < cacheAds.size(); i++) {
                PangleRewardedAd old = (PangleRewardedAd) cacheAds.get(i);
                if (ad.getSlotId().equals(old.getSlotId())) {
                    cacheAds.set(i, ad);
                    AdAnalytics.reportDeleteReplaceAd("rewarded", old.getSlotId(), ad.getSlotId(), old.getPrice(), ad.getPrice(), timeoutMillis, exploreMode, exploreCount);
                    AdLog.debugWithTag("MaxRewardedAdHelper", "Replaced ad in explore mode: " + ad.getSlotId());
                    notifyCacheChanged(cacheAds);
                    return;
                }
            }
        }
        addAdToCache(ad, cacheAds);
    }

    /**
     * Pangle wins when it is the only ready side, or under the Pangle strategy. Under the price
     * strategy it must be strictly higher; for example, 0.4 against 0.4 keeps the max source.
     * Every other strategy returns false.
     */
    public final boolean shouldShowPangle(RewardedAd2 maxRewardedAdHelper, boolean pangleReady) {
        if (!pangleReady) {
            return false;
        }
        if (maxRewardedAdHelper == null) {
            AdLog.debugWithTag("MaxRewardedAdHelper", "no max ad ready, show pangle");
            return true;
        }
        BiddingStrategy strategy = BiddingStrategy.parse(AdConfig.getShowStrategy(getSlotId()));
        if (BiddingStrategy.STRATEGY_PANGLE == strategy) {
            AdLog.debugWithTag("MaxRewardedAdHelper", "show strategy is pangle, show pangle first");
            return true;
        }
        if (BiddingStrategy.STRATEGY_PRICE == strategy) {
            double pangleHighestPrice = pangleAd != null ? pangleAd.getFirstAdRevenue() : 0;
            double maxRevenue = getMaxRevenue(maxRewardedAdHelper);
            AdLog.debugWithTag("MaxRewardedAdHelper", "show strategy = " + strategy.getKey() + ", pangleHighestPrice = " + pangleHighestPrice + ", maxRevenue = " + maxRevenue);
            return pangleHighestPrice > maxRevenue;
        }
        return false;
    }

    /**
     * Returns the alternate's revenue for the alternate helper, the head ad's price for this, and
     * 0 otherwise, including when this has an empty cache.
     */
    public final double getMaxRevenue(RewardedAd2 ad) {
        if (ad instanceof RewardedAdHelper && alternateAd != null) {
            return alternateAd.getCurrentRevenue();
        }
        if (ad == this && !cacheAds.isEmpty()) {
            return ((PangleRewardedAd) cacheAds.get(0)).getPrice();
        }
        return 0;
    }

    public final void addRemoteIds(List mIds) {
        String addRVIDS = AdConfig.getAddRvIds();
        AdLog.debug("OxRemoteConfigHelper AddRVIds : " + addRVIDS);
        // Ids are inserted at index 0 from last to first, so remote order is kept ahead of
        // existing ids. For example, "a,b" into [x] gives [a, b, x]; ids already present stay
        // where they are.
        if (!TextUtils.isEmpty(addRVIDS)) {
            String[] split = addRVIDS.split(",");
            for (int i = split.length - 1; i >= 0; i--) {
                if (!mIds.contains(split[i])) {
                    mIds.add(0, split[i]);
                }
            }
        }
    }

    // 去除不可用的 id
    private void removeDisabledIds(List ids) {
        // 获取 禁用 id
        String disableRVIds = AdConfig.getDisabledRvIds();
        AdLog.debug("OxRemoteConfigHelper disableRVIds : " + disableRVIds);
        if (!TextUtils.isEmpty(disableRVIds)) {
            String[] split = disableRVIds.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    // 判断当前ID删除与否
                    if (!((String) adUnitIds.get(adUnitIds.size() - 1)).equals(split[i])) {
                        ids.remove(split[i]);
                    }
                }
            }
        }
    }

    @Override
    public void retryLoad() {
        // With cached main ads, the head is dismissed. Otherwise the retry goes to the better of
        // Pangle and the alternate, and nothing happens when neither is ready.
        if (!cacheAds.isEmpty()) {
            ((PangleRewardedAd) cacheAds.get(0)).dismiss();
        } else {
            RewardedAd2 mFallback = selectBestSource();
            if (mFallback instanceof PangleRewardedAdHelper) {
                PangleRewardedAdHelper fallback = (PangleRewardedAdHelper) mFallback;
                fallback.retryLoad();
            } else if (mFallback instanceof RewardedAdHelper) {
                RewardedAdHelper rewardedAdHelper = (RewardedAdHelper) mFallback;
                rewardedAdHelper.retryLoad();
            }
        }
    }
}
