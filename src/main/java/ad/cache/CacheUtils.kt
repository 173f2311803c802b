/*
 * Turns a batch's items into cache entries flagged as socket ads and appends them to BidNotifier's
 * queue; items with an empty adRequestId are dropped.
 */
package ad.cache

import tech.jalvalor.core_sdk.core.CacheBatch
import tech.jalvalor.core_sdk.core.CacheEntry

internal object CacheUtils {
    internal fun CacheBatch.cacheAds() {
        val entries = items.filter { it.adRequestId.isNotEmpty() }.map {
            CacheEntry(
                adUnitId = it.adUnitId,
                price = it.price,
                ad = it.ad,
                expiryTime = it.expiryTime,
                sspName = it.sspName,
                isSocketAd = true,
                adRequestId = it.adRequestId
            )
        }
        BidNotifier.queue.addAll(entries)
    }
}
