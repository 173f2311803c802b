/*
 * Decides, from a cache's ad count and best cached ad, whether to serve that ad, answer without
 * serving, or fall back to onCacheMiss. An optional discounted socket bid is the price the cached
 * eCpm must beat, and every listener answer is gated by AdReturnedIdCache.checkAndMarkReturned for
 * the cache key.
 */
package ad.cache

import tech.jalvalor.core_sdk.core.BidErrors
import tech.jalvalor.core_sdk.core.SdkSettings
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class CacheLoadAction(
    private val floorPrice: Double,
    private val cacheKey: String,
    private val onComplete: () -> Unit,
    private val onCacheMiss: (String) -> Unit,
    private val onAdSelected: (CachedAd) -> Unit,
    private val config: SdkSettings,
    private val listener: CrackleAdListener?
) : (Int, CachedAd?) -> Unit {

    override fun invoke(adCount: Int, best: CachedAd?) {
        // Non-zero only when final socket bids and socket floors are on and no floor price was
        // given. Example: discount 0.2 and a stored bid of 5.0 give 4.0.
        val socketBid = run {
            if (!Logger2.globalConfig.isHbFinalBid) return@run 0.0
            if (config.useSocketFloor) {
                if (floorPrice == 0.0) return@run (1 - config.socketFloorDiscount) * (
                    Logger2.socketData.bidStore.bids.firstOrNull { it.adUnitId == config.adUnitId }?.price ?: 0.0
                )
            }
            return@run 0.0
        }
        // With a size limit, a cached ad that beats the socket bid always ends here: onCacheMiss
        // while the count is under the limit, else a listener answer without removing the ad.
        if (config.maxCacheSize != 0) {
            val maxWaterfall = best?.ad?.eCpm ?: 0.0
            if (socketBid < maxWaterfall) {
                if (adCount < config.maxCacheSize && !FullScreenAdCache.isFullScreenAdAlreadyReturned(cacheKey)) {
                    onCacheMiss(cacheKey)
                    return
                }
                if (!AdReturnedIdCache.checkAndMarkReturned(cacheKey)) {
                    val adUnitId = config.adUnitId
                    try {
                        val counters = FullScreenAdCache.counters
                        counters[adUnitId] = (counters[adUnitId] ?: 0) + 1
                    } catch (e: Throwable) {
                        AdLogger.log(e.stackTraceToString(), "incrementCounter_EXCEPTION")
                    }
                    if (best != null) {
                        if (listener != null) {
                            val bidWinPrice = if (Logger2.globalConfig.isAppLovinMediationEnabled) {
                                EcpmHelper.computeBidWinPrice(best, floorPrice)
                            } else 0.0
                            listener.onAdLoaded(bidWinPrice)
                        }
                    } else {
                        listener?.onAdFailedToLoad(BidErrors.noFill)
                        AdLogger.log("Max Cache Size = ${config.maxCacheSize} & Ad Count = $adCount", "NO_FILL_EXCEPTION")
                    }
                }
                return
            }
        }
        // Served only if it beats the socket bid; onAdSelected runs before removal from cachedAds,
        // and onComplete only when shouldReload allows.
        if (best != null && socketBid < best.ad.eCpm) {
            if (!AdReturnedIdCache.checkAndMarkReturned(cacheKey)) {
                onAdSelected(best)
                Logger2.cachedAds.remove(best)
                if (listener != null) {
                    val bidWinPrice = if (Logger2.globalConfig.isAppLovinMediationEnabled) {
                        EcpmHelper.computeBidWinPrice(best, floorPrice)
                    } else 0.0

                    listener.onAdLoaded(bidWinPrice)
                }
                if (Logger2.shouldReload(config)) {
                    onComplete()
                }
            }
        } else {
            onCacheMiss(cacheKey)
        }
    }
}
