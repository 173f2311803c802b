/*
 * Returns true when an entry's e is below the current epoch milliseconds, or when its i is empty.
 */
package ad.cache

import tech.jalvalor.core_sdk.core.CacheEntry

object ExpiredOrEmptyFilter : (CacheEntry) -> Boolean {
    override fun invoke(entry: CacheEntry) = entry.e < System.currentTimeMillis() || entry.i.isEmpty()
}
