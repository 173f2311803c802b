/*
 * Loads rewarded ads for every configured slot id in parallel and keeps the loaded ones in a cache
 * that showAd takes from the head. loadAd skips slot ids that are already cached and turns the
 * rest into scheduler tasks, reusing controllers from adsByKey. It starts them with a parallelism
 * taken from RemoteConfig. Successful PangleRewardedAd results are cached and announced through
 * showCallback, and an abort that leaves the cache empty reports the failure and schedules a
 * reload. isAdReady prunes unloaded ads, and the getters build on it, so even read-style calls can
 * release and report expired ads.
 */
package app.ads3;

import android.app.Activity;

import ads.analytics.AdEventReporter;

import app.ads.rewarded.RewardedAd2;

import app.config.RemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RewardedAdHelper extends RewardedAd2 {

    /**
     * The list is copy-on-write, so the loops in isAdReady and removeCachedIds walk a
     * snapshot. They never throw ConcurrentModificationException while ads are added or removed.
     */
    public final CopyOnWriteArrayList<PangleRewardedAd> cacheAds = new CopyOnWriteArrayList<>();
    public ShowCallback showCallback;
    public PangleRewardedAd currentAd;

    /**
     * Set true just before the scheduler starts and cleared only in onAbort. A success alone
     * leaves it true, and an empty id list never sets it.
     */
    public boolean reloading;

    public RewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        reloadConfig();
    }

    /**
     * Keeps the order of ids, which addLoadTasks turns into each controller's position argument.
     */
    private List<AdTaskItem> createAdUnits(List<String> ids) {
        List<AdTaskItem> adTaskItems = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (String id : ids) {
                adTaskItems.add(new AdTaskItem(id, "rewarded"));
            }
        }
        return adTaskItems;
    }

    /**
     * The callback is read once into a local, so the null check and the call see the same
     * reference. Nothing is reported when no callback is set.
     */
    private void notifyShowFailed(String scene, String reason) {
        AdEventListener reporter = adCallback;
        if (reporter != null) {
            reporter.reportImpression(adUnitId, reason, scene, null, null, null, -1, null, elapsedSince(lastLoadTime));
        }
    }

    /**
     * A slot without a controller in adsByKey gets a new one registered there. Later loads reuse
     * that controller and only refresh its timeout from loadStartTime.
     */
    private void addLoadTasks(List<AdTaskItem> adTaskItems, List<AdTaskScheduler.AdTask> tasks) {
        for (int i = 0; i < adTaskItems.size(); i++) {
            AdTaskItem adTaskItem = adTaskItems.get(i);
            String id = adTaskItem.getId();
            BaseAd ad = (BaseAd) adsByKey.get(id);
            if (ad == null) {
                AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "Add Task AlternateRewardedAdHelper" + " frequency " + i + ", id = " + id);
                ad = new MaxRewardedAdController(id, activity, placement, i, reporter,
                        adCallback, false, loadStartTime, excludedIds,
                        -1f, 0, getAdTypesText());
                adsByKey.put(id, ad);
                AdTaskScheduler.AdTask task = new AdTaskScheduler.AdTask(ad);
                tasks.add(task);
            } else {
                ad.setTimeoutMillis(loadStartTime);
                AdTaskScheduler.AdTask task = new AdTaskScheduler.AdTask(ad);
                tasks.add(task);
            }
        }
    }

    private void loadAds(List<AdTaskItem> adTaskItems) {
        if (adTaskItems.isEmpty()) {
            AdLog.debug("loadAdInternal ids size is 0");
            return;
        }
        AdLog.debug("loadAdInternal ids " + adTaskItems.size());
        int parallelism = RemoteConfig.getTaskParallelism(adTaskItems.size());
        AdTaskScheduler scheduler = new AdTaskScheduler(parallelism);
        List<AdTaskScheduler.AdTask> tasks = new ArrayList<>();
        addLoadTasks(adTaskItems, tasks);
        AdTaskScheduler.ResultCallback resultCallback = new AdTaskScheduler.ResultCallback() {

            @Override
            public void onSuccess(BaseAd ad) {
                AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "Task " + ad + "success，Stop all task " + ad.getSortOrder());
                // Only PangleRewardedAd results enter the cache or reach showCallback; any other
                // successful ad is only logged.
                if (ad instanceof PangleRewardedAd) {
                    PangleRewardedAd rewardedAd = (PangleRewardedAd) ad;
                    addLoadedAdToCache(rewardedAd);
                    if (showCallback != null) {
                        showCallback.onAdReady(rewardedAd);
                    }
                }
            }

            @Override
            public void onAbort(BaseAd ad, String e) {
                AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "Task onAllTasksFinished");
                reloading = false;
                // pendingLoad records whether the run ended with an empty cache. Only then is the
                // failure passed to showCallback, with an empty slot id when no ad is given, and a
                // reload scheduled.
                pendingLoad = cacheAds.isEmpty();
                if (showCallback != null && pendingLoad) {
                    String failedId = ad == null ? "" : ad.getSlotId();
                    showCallback.onAdFailed(failedId, e);
                }
                if (pendingLoad) {
                    scheduleReload();
                }
            }

            @Override
            public void onFailure(BaseAd ad, String e) {
                AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "Task " + ad.getSortOrder() + " error " + e + " Failed，Load next task");
            }
        };
        reloading = true;
        scheduler.start(tasks, resultCallback);
    }

    @Override
    public void loadAd(String scene, boolean reload) {
        AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "loadAdInternal cacheAds size is " + cacheAds.size() + ", isReload : " + reload);
        super.loadAd(scene, reload);
        placement = scene;
        // Cleared before the new run; onAbort sets it again if that run leaves the cache empty.
        pendingLoad = false;
        List<AdTaskItem> adTaskItems = buildAdIds();
        loadAds(adTaskItems);
    }

    private List<AdTaskItem> buildAdIds() {
        List<String> availableIds = new ArrayList<>(adTypes);
        removeCachedIds(availableIds);
        return createAdUnits(availableIds);
    }

    /**
     * List.remove drops one occurrence per cached ad, so a slot id listed twice in adTypes still
     * gets one load task.
     */
    private void removeCachedIds(List<String> ids) {
        if (cacheAds.isEmpty()) {
            return;
        }
        for (BaseAd ad : cacheAds) {
            ids.remove(ad.getSlotId());
        }
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
    }

    @Override
    public void retryLoad() {
        // Loads nothing. It only re-announces the head of the cache to showCallback when both
        // exist.
        if (!cacheAds.isEmpty() && showCallback != null) {
            PangleRewardedAd ad = cacheAds.get(0);
            showCallback.onAdReady(ad);
        }
    }

    @Override
    public void showAd(String scene) {
        // The checks run in this order: restriction, readiness, memory limit. Only the not-ready
        // case also calls onShowFailed; the memory case reports without it.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "show ad Restrict " + adUnitId);
            reportShowRestricted();
            return;
        } else {
            if (!isAdReady()) {
                notifyShowFailed(scene, "Ad Not Ready");
                onShowFailed(scene, "Ad Not Ready");
                return;
            }
            if (RemoteConfig.isMemoryLimited("rewarded")) {
                AdEventReporter.reportMemoryLimited("rewarded", adUnitId, scene, loadStartTime);
                notifyShowFailed(scene, "Memory limit reached");
                return;
            }
        }
        if (!cacheAds.isEmpty()) {
            AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "show start,cacheAds size is " + cacheAds.size());
            onShowFailed(scene, null);
            // The head ad leaves the cache before it is shown. Its slot, source and network are
            // copied into the helper's fields, so they describe the shown ad when super.showAd
            // runs.
            currentAd = cacheAds.remove(0);
            adUnitId = currentAd.getSlotId();
            adSource = currentAd.getAdSource();
            networkName = currentAd.getNetworkName();
            currentAd.setRequestLatency(loadStartTime);
            super.showAd(scene);
            AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "show end,cacheAds size is " + cacheAds.size() + ", Revenue ==" + currentAd.getPrice() + ", AdUnitId " + currentAd.getSlotId());
            currentAd.show(scene);
        } else {
            adUnitId = "";
            onShowFailed(scene, "ad is null");
        }
    }

    public void setShowCallback(ShowCallback callback) {
        this.showCallback = callback;
    }

    public final void addLoadedAdToCache(PangleRewardedAd ad) {
        AdLog.debugWithTag("MaxAlternateRewardedAdHelper", "addAd2Cache " + ad.getSlotId() + " Layers " + ad.getSortOrder() + ", Revenue == " + ad.getPrice());
        addAdToCache(ad, cacheAds);
    }

    public String getCurrentAdUnitId() {
        // isAdReady returns true only when the cache is non-empty and has just been
        // pruned to loaded ads, so index 0 exists.
        if (isAdReady()) {
            return cacheAds.get(0).getSlotId();
        }
        return null;
    }

    /**
     * Like the other getters, this calls isAdReady, so it can release and report expired ads. With
     * nothing loaded it falls back to 0.
     */
    public double getCurrentRevenue() {
        if (isAdReady()) {
            return cacheAds.get(0).getPrice();
        }
        return 0f;
    }

    public String getCurrentNetworkName() {
        if (isAdReady()) {
            return cacheAds.get(0).getNetworkName();
        }
        return null;
    }


    public boolean isReloading() {
        return reloading;
    }

    /**
     * onAdReady fires on each cached load success and from retryLoad. onAdFailed fires only when a
     * load run aborts with an empty cache.
     */
    public interface ShowCallback {
        void onAdReady(PangleRewardedAd ad);

        void onAdFailed(String adUnitId, String errorMsg);
    }

    // Drops cached ads that are no longer loaded and reports whether any loaded ad remains.
    @Override
    public boolean isAdReady() {
        if (cacheAds.isEmpty()) {
            return false;
        }
        boolean hasLoad = false;
        List<PangleRewardedAd> removeAds = new ArrayList<>();
        List<String> expiredAds = new ArrayList<>();
        for (PangleRewardedAd ad : cacheAds) {
            if (ad.isLoaded()) {
                hasLoad = true;
            } else {
                expiredAds.add(ad.getSlotId());
                // Unloaded ads are released and collected first, then removed in one removeAll. A
                // single report then covers them all, with their slot ids and the remaining cache
                // size.
                ad.release();
                removeAds.add(ad);
            }
        }
        if (!removeAds.isEmpty()) {
            cacheAds.removeAll(removeAds);
            AdEventReporter.reportDeleteExpireAd("rewarded", expiredAds.toString(), placement, loadStartTime, cacheAds.size(), removeAds.size());
        }
        return hasLoad;
    }
}
