/*
 * Process-wide helpers for full-screen ads. They pick matching, unexpired entries from the shared
 * Logger2.cachedAds list and hand them to caller-supplied callbacks. getCachedAdList is the core
 * query: hasCachedAd, loadFullScreenAd and showFullScreenAd all run it and act on its synchronous
 * callback, and the load path and the no-fill show path start a refill through loadAndCacheAd. A
 * separate concurrent map remembers ad ids already returned so that repeats can be detected, and
 * old entries are pruned in the background. Failures are reported to ErrorLogger rather than
 * thrown.
 */
package ad.cache

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import tech.jalvalor.core_sdk.core.BackgroundTasks
import tech.jalvalor.core_sdk.core.BidErrors
import tech.jalvalor.core_sdk.core.SdkSettings
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

object FullScreenAdCache {

    /**
     * Used as a concurrent set of returned ad ids; the only value ever stored is true.
     */
    val fullScreenAdReturnedIdMap = ConcurrentHashMap<Long, Boolean>()
    val adUnitCounters = ConcurrentHashMap<String, Int>()

    fun getCachedAdList(
        adUnitInfo: SdkSettings,
        minECpm: Double,
        callback: (adSize: Int, adList: List<CacheAd>?) -> Unit
    ) {
        try {
            // The first pass requires matching id and type, an eCpm at or above the floor, and an
            // expiry still in the future; with minECpm 2.0, an ad at 1.5 is dropped even if it has
            // not expired.
            var filtered = Logger2.cachedAds.filter {
                it.adUnitInfo.adUnitId == adUnitInfo.adUnitId &&
                        it.adUnitInfo.adUnitType == adUnitInfo.adUnitType &&
                        it.crackleAd.eCpm >= minECpm &&
                        it.expiryTime > System.currentTimeMillis()
            }
            // if there are no ads with matched adUnitType, return all the ads with matched adUnitId
            if (filtered.isEmpty()) {
                filtered = Logger2.cachedAds.filter {
                    it.adUnitInfo.adUnitId == adUnitInfo.adUnitId &&
                            it.crackleAd.eCpm >= minECpm &&
                            it.expiryTime > System.currentTimeMillis()
                }
            }
            // The callback runs synchronously on the caller's thread; if it throws, the catch
            // below calls it a second time with (0, null).
            callback.invoke(filtered.size, filtered.toList())
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "AD_CACHE_LIST_EXCEPTION")
            callback.invoke(0, null)
        }
    }

    fun hasCachedAd(cachedAd: CacheAd?, adUnitInfo: SdkSettings, minECpm: Double): Boolean {
        // A non-null cachedAd counts as available without any check of its expiry or eCpm.
        if (cachedAd != null) {
            return true
        }
        try {
            var isAdAvailable = false
            // This works only because getCachedAdList invokes its callback before returning, so
            // isAdAvailable is already set when it is read.
            getCachedAdList(adUnitInfo, minECpm) { adSize, _ ->
                isAdAvailable = adSize > 0
            }
            return isAdAvailable
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "AD_CACHE_LIST_EXCEPTION")
        }
        return false
    }

    fun decrementCounter(adUnitId: String): Int {
        try {
            val currentCount = adUnitCounters[adUnitId] ?: 0
            // Floors the result at zero and stores it, so a missing or zero count stays 0 instead
            // of going negative; a count of 3 becomes 2.
            return maxOf(currentCount - 1, 0).also {
                adUnitCounters[adUnitId] = it
            }
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "decrementCounter_EXCEPTION")
        }
        return 0
    }

    fun removeExpiredFullScreenAds() {
        try {
            val currentTime = System.currentTimeMillis()
            val expiryTimeMillis = TimeUnit.MINUTES.toMillis(Logger2.expiryConfig.expiryMinutes.toLong())
            val expiryThreshold = currentTime - expiryTimeMillis
            // Keys are compared against a millisecond time, so an entry is dropped when its
            // numeric id is below now minus expiryMinutes; with 30 minutes, every key under now
            // minus 1,800,000 is removed.
            fullScreenAdReturnedIdMap.entries.removeAll { entry -> entry.key < expiryThreshold }
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "IS_FULL_SCREEN_AD_EXCEPTION")
        }
    }

    fun isFullScreenAdAlreadyReturned(adId: String?): Boolean {
        // Cleanup is queued and not awaited, so the check below may still see entries that are
        // about to be pruned.
        BackgroundTasks.runBackgroundTask { removeExpiredFullScreenAds() }
        try {
            val adIdLong = adId?.toLongOrNull()
            if (adIdLong != null) {
                // putIfAbsent returns null only for the first caller with a given id, so the first
                // check for "42" returns false and records it, and later checks return true until
                // the entry is pruned; null or non-numeric ids give false and are never recorded.
                return fullScreenAdReturnedIdMap.putIfAbsent(
                    adIdLong, true
                ) != null
            }
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "IS_FULL_SCREEN_AD_OUT_EXCEPTION")
        }
        return false
    }

    fun loadFullScreenAd(
        minECpm: Double,
        adRequestId: String,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: (adRequestId: String) -> Unit,
        function: (cacheAd: CacheAd) -> Unit,
        adUnitInfo: SdkSettings,
        crackleAdListener: CrackleAdListener?
    ) {
        try {
            getCachedAdList(adUnitInfo, minECpm) { adSize, adList ->
                if (adSize > 0 && adList != null) {
                    // The first matching ad goes to the caller and a new load starts to refill the
                    // cache; the ad is not removed from Logger2.cachedAds here.
                    function.invoke(adList.first())
                    loadAndCacheAd.invoke()
                } else {
                    loadAndReturnAd.invoke(adRequestId)
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.report(e.stackTraceToString(), "LOAD_AD_FULL_SCREEN_EXCEPTION")
            // Errors thrown out of the lookup or its callbacks are reported, and the listener is
            // told noFill.
            crackleAdListener?.onAdFailedToLoad(BidErrors.noFill)
        }
    }

    fun showFullScreenAd(
        activity: Activity,
        cachedAd: CacheAd?,
        adUnitInfo: SdkSettings,
        minECpm: Double,
        crackleAdListener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (adSSP: SSP, cacheAd: CacheAd) -> Unit,
    ) {
        try {
            if (cachedAd != null) { // Showing ad with cached Ad
                // The SSP is looked up by the name stored on the cached ad; an unknown name fails
                // the show with internalError and function is not called.
                val adSSP = Logger2.sspMap[cachedAd.ssp]
                if (adSSP != null) {
                    function.invoke(
                        adSSP,
                        cachedAd
                    )
                } else {
                    ErrorLogger.report(
                        "sspNotExist?sspName=" + cachedAd.ssp,
                        "SHOW_AD_WITHOUT_CACHE_EXCEPTION"
                    )
                    crackleAdListener?.onAdFailedToShow(BidErrors.internalError)
                }
            } else { // Showing ad without cached Ad
                getCachedAdList(adUnitInfo, minECpm) { _, adList ->
                    val cacheAd = adList?.firstOrNull()
                    if (cacheAd != null) {
                        // The recursive call passes a non-null ad, so it takes the first branch
                        // and recursion goes only one level deep.
                        showFullScreenAd(
                            activity,
                            cacheAd,
                            adUnitInfo,
                            minECpm,
                            crackleAdListener,
                            loadAndCacheAd,
                            function
                        )
                    } else {
                        // When nothing matches, the show fails with noFill and a load starts so a
                        // later show can succeed.
                        crackleAdListener?.onAdFailedToShow(BidErrors.noFill)
                        loadAndCacheAd.invoke()
                    }
                }
            }

        } catch (e: Throwable) {
            // Errors here are only reported; the listener is not told that the show failed.
            ErrorLogger.report(e.stackTraceToString(), "SHOW_AD_FULL_SCREEN_EXCEPTION")
        }
    }
}
