/*
 * Loads and shows Pangle rewarded ads for configured ad unit ids and keeps the loaded ads in
 * cacheAds. loadAd waits for PangleSdkManager initialization, then builds one task per id not
 * already cached and runs them through an AdTaskScheduler in batches sized by remote config. Each
 * success adds its ad to the cache and notifies rewardedCallback; the final abort reports an error
 * and schedules a reload only if the cache is still empty. showAd checks restrictions, readiness
 * and memory, then takes the first cached ad and shows it. isAdReady also releases and drops ads
 * that are no longer loaded.
 */
package app.ads3;

import android.app.Activity;

import app.ads.rewarded.RewardedAd2;
import common.RemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PangleRewardedAdHelper extends RewardedAd2 {

    /**
     * Iteration works on a snapshot, so loops in isAdReady and removeCachedIds cannot
     * throw while load callbacks add ads.
     */
    public final CopyOnWriteArrayList<PangleRewardedAd> cacheAds = new CopyOnWriteArrayList<>();
    /**
     * The ad removed from the cache by the latest showAd; it stays referenced here after it leaves
     * cacheAds.
     */
    public PangleRewardedAd currentAd;
    public RewardedAdListener rewardedCallback;
    /**
     * Set just before a scheduler run starts and cleared only in onAbort; onSuccess leaves it
     * true.
     */
    public boolean loading;

    public PangleRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        reloadConfig();
    }

    @Override
    public void loadAd(String placementId, boolean isReload) {
        AdLog.debugWithTag("PangleRewardedAdHelper", "loadAdInternal cacheAds size is " + cacheAds.size() + ", isReload : " + isReload);
        super.loadAd(placementId, isReload);
        // Stored before any task is built, because new PangleRewardedAd2 objects take placement
        // when they are created.
        this.placement = placementId;
        loadFailed = false;

        Runnable r = () -> loadNextBatch();

        // If Pangle is already initialized the batch starts at once. Otherwise init runs it from
        // its success callback, so a failed init, or one skipped for an empty app id, never starts
        // it.
        if (PangleSdkManager.getInstance().isInitialized()) {
            r.run();
            return;
        }

        PangleSdkManager.getInstance().init(activity, r);
    }

    private void loadNextBatch() {
        List<AdTaskItem> ids = getIdsToLoad();
        startLoadTasks(ids);
    }

    private void startLoadTasks(List<AdTaskItem> ids) {
        // With nothing to load, this returns before loading is set, so no error is reported and no
        // reload is scheduled.
        if (ids.isEmpty()) {
            AdLog.debug("loadAdInternal ids size is 0");
            return;
        }
        AdLog.debug("loadAdInternal ids " + ids.size());
        int batchSize = RemoteConfig.getBatchSize(ids.size());
        AdTaskScheduler scheduler = new AdTaskScheduler(batchSize);
        List<AdTaskScheduler.AdTask> adTasks = new ArrayList<>();
        createLoadTasks(ids, adTasks);

        AdTaskScheduler.ResultCallback resultCallback = new AdTaskScheduler.ResultCallback() {
            @Override
            public void onSuccess(BaseAd ad) {
                AdLog.debugWithTag("PangleRewardedAdHelper", "Task " + ad + "success，Stop all task " + ad.getSortOrder());
                if (ad instanceof PangleRewardedAd) {
                    PangleRewardedAd rewardedAd = (PangleRewardedAd) ad;
                    addAdToCache(rewardedAd);
                    if (rewardedCallback != null) {
                        rewardedCallback.onAdReady(rewardedAd);
                    }
                }
            }

            @Override
            public void onFailure(BaseAd ad, String error) {
                AdLog.debugWithTag("PangleRewardedAdHelper", "Task " + ad.getSortOrder() + " error " + error + " Failed，Load next task");
            }

            @Override
            public void onAbort(BaseAd ad, String error) {
                // Runs when the scheduler stops. An error and a reload follow only when no ad at
                // all is cached, so any earlier success in this run suppresses both.
                AdLog.debugWithTag("PangleRewardedAdHelper", "Task onAllTasksFinished");
                loading = false;
                loadFailed = cacheAds.isEmpty();
                if (rewardedCallback != null && loadFailed) {
                    // A null ad reports an empty slot id.
                    rewardedCallback.onAdError(ad == null ? "" : ad.getSlotId(), error);
                }
                if (loadFailed) {
                    scheduleReload();
                }
            }
        };
        loading = true;
        scheduler.start(adTasks, resultCallback);
    }

    private void createLoadTasks(List<AdTaskItem> ids, List<AdTaskScheduler.AdTask> adTasks) {
        for (int i = 0; i < ids.size(); i++) {
            AdTaskItem ad = ids.get(i);
            String id = ad.getId();
            // An id seen before reuses its ad object with the current timeout. A new id gets a new
            // PangleRewardedAd2 stored in adsByKey, so each id maps to one ad object across loads.
            BaseAd existing = adsByKey.get(id);
            if (existing == null) {
                AdLog.debugWithTag("PangleRewardedAdHelper", "Add Task PangleRewardedAdHelper frequency " + i + ", id = " + id);
                existing = new PangleRewardedAd2(id, activity, placement, adCallback, timeoutMillis);
                adsByKey.put(id, existing);
                adTasks.add(new AdTaskScheduler.AdTask((BaseAd) existing));
            } else {
                existing.setTimeoutMillis(timeoutMillis);
                adTasks.add(new AdTaskScheduler.AdTask(existing));
            }
        }
    }

    private void addAdToCache(PangleRewardedAd ad) {
        AdLog.debugWithTag("PangleRewardedAdHelper", "addAd2Cache " + ad.getSlotId() + " Layers " + ad.getSortOrder() + ", Revenue == " + ad.getPrice());
        addAdToCache(ad, cacheAds);
    }

    private List<AdTaskItem> toLoadTasks(List<String> ids) {
        List<AdTaskItem> result = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (String id : ids) {
                AdTaskItem task = new AdTaskItem(id, "rewarded");
                result.add(task);
            }
        }
        return result;
    }

    private List<AdTaskItem> getIdsToLoad() {
        // Copied so removing cached ids leaves adIds untouched. Example: adIds [A, B, C] with an
        // ad for A cached gives tasks for B and C.
        List<String> copyIds = new ArrayList<>(this.adIds);
        removeCachedIds(copyIds);
        return toLoadTasks(copyIds);
    }

    private void removeCachedIds(List<String> result) {
        if (!cacheAds.isEmpty()) {
            for (PangleRewardedAd ad : cacheAds) {
                // List.remove(Object) drops only the first matching id, so an id listed twice
                // keeps one copy per extra listing.
                result.remove(ad.getSlotId());
            }
        }
    }

    @Override
    public void showAd(String positionId) {
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")) {
            AdLog.debugWithTag("PangleRewardedAdHelper", "show ad Restrict " + slotId);
            reportShowRestricted();
            return;
        }
        // isAdReady also releases and removes expired ads, so the cache can shrink here before the
        // show.
        if (!isAdReady()) {
            notifyAdError(positionId, "Ad Not Ready");
            notifyShowError(positionId, "Ad Not Ready");
            return;
        }

        // Unlike the not-ready case, only notifyAdError is called here, and the ad stays in the
        // cache.
        if (RemoteConfig.isMemoryLimited("rewarded")) {
            ads.analytics.AdEventReporter.reportMemoryLimited("rewarded", slotId, positionId, timeoutMillis);
            notifyAdError(positionId, "Memory limit reached");
            return;
        }

        if (!cacheAds.isEmpty()) {
            AdLog.debugWithTag("PangleRewardedAdHelper", "show start,cacheAds size is " + cacheAds.size());
            notifyShowError(positionId, null);

            // The first cached ad is shown. slotId, adSource and networkName are set from it
            // before super.showAd runs.
            currentAd = cacheAds.remove(0);
            slotId = currentAd.getSlotId();
            adSource = currentAd.getAdSource();
            networkName = currentAd.getNetworkName();

            currentAd.setRequestLatency(timeoutMillis);
            super.showAd(positionId);

            AdLog.debugWithTag("PangleRewardedAdHelper", "show end,cacheAds size is " + cacheAds.size() + ", Revenue ==" + currentAd.getPrice() + ", AdUnitId " + currentAd.getSlotId());
            currentAd.show(positionId);
        } else {
            slotId = "";
            notifyShowError(positionId, "ad is null");
        }
    }

    private void notifyAdError(String positionId, String errorMessage) {
        if (adCallback != null) {
            // Sends the error through the impression callback: the message goes in the second
            // position, nulls and -1 fill the middle, and the time since loadStartTime comes last.
            adCallback.reportImpression(slotId, errorMessage, positionId, null, null, null, -1, null, elapsedSince(loadStartTime));
        }
    }

    @Override
    public void retryLoad() {
        // Loads nothing; it only re-announces the first cached ad to rewardedCallback, and does
        // nothing when the cache is empty or no callback is set.
        if (!cacheAds.isEmpty() && rewardedCallback != null) {
            PangleRewardedAd pangleRewardedAd = cacheAds.get(0);
            rewardedCallback.onAdReady(pangleRewardedAd);
        }
    }

    // Drops expired ads from the cache; true if at least one loaded ad remains.
    @Override
    public boolean isAdReady() {
        if (cacheAds.isEmpty()) {
            return false;
        }
        boolean loaded = false;
        List<PangleRewardedAd> expired = new ArrayList<>();
        List<String> unitIds = new ArrayList<>();

        for (PangleRewardedAd rewardedAd : cacheAds) {
            if (rewardedAd.isLoaded()) {
                loaded = true;
            } else {
                unitIds.add(rewardedAd.getSlotId());
                // Released before removal so the dropped ad frees its resources. All removals
                // happen after the loop in one removeAll, which also cuts copying of the
                // copy-on-write list.
                rewardedAd.release();
                expired.add(rewardedAd);
            }
        }

        if (!expired.isEmpty()) {
            cacheAds.removeAll(expired);
            // Reports the removed slot ids, the remaining cache size and the number dropped.
            ads.analytics.AdEventReporter.reportDeleteExpireAd("rewarded", unitIds.toString(), placement, timeoutMillis, cacheAds.size(), expired.size());
        }
        return loaded;
    }

    public void setRewardedCallback(RewardedAdListener rewardedCallback) {
        this.rewardedCallback = rewardedCallback;
    }

    public String getFirstAdId() {
        // Pruning through isAdReady first means index 0 holds an ad that was loaded when it was
        // checked.
        if (isAdReady()) {
            PangleRewardedAd pangleRewardedAd = cacheAds.get(0);
            return pangleRewardedAd.getSlotId();
        }
        return null;
    }

    public double getFirstAdRevenue() {
        if (isAdReady()) {
            PangleRewardedAd pangleRewardedAd = cacheAds.get(0);
            return pangleRewardedAd.getPrice();
        }
        // Zero stands for no ready ad, so it cannot be told apart from an ad priced at zero.
        return 0;
    }

    public String getFirstAdSource() {
        if (isAdReady()) {
            PangleRewardedAd pangleRewardedAd = cacheAds.get(0);
            return pangleRewardedAd.getNetworkName();
        }
        return null;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
    }

    public interface RewardedAdListener {
        void onAdReady(PangleRewardedAd rewardedAd);

        void onAdError(String slotId, String errorMessage);
    }
}
