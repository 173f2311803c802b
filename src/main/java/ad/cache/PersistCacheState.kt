/*
 * Writes the in-memory cache state into the given preferences as JSON strings, one key per part,
 * using `PreferencesStore.json`. The expiring cache and core config are always written. The
 * pre-bid history and cache list are filtered first, on new copies, so the shared in-memory lists
 * stay unchanged. The reset key is cleared at the end of every call.
 */
package ad.cache

import androidx.datastore.preferences.core.MutablePreferences
import tech.jalvalor.core_sdk.core.CacheItem
import tech.jalvalor.core_sdk.core.CacheList
import java.util.concurrent.CopyOnWriteArrayList

/** Writes the in-memory cache state into [prefs]; parts with nothing to keep have their key removed. */
suspend fun PersistCacheState(prefs: MutablePreferences) {
    // This key is written unconditionally, even when the expiring cache holds nothing.
    prefs[PreferencesStore.expiringCacheKey] = PreferencesStore.json.encodeToString(
        ExpiringCacheSerializer, Logger2.expiringCache,
    )
    prefs[PreferencesStore.coreConfigKey] = PreferencesStore.json.encodeToString(
        CoreConfigSerializer, CacheState.coreConfig,
    )
    // Entries whose two counts are both zero are not persisted.
    val rawBidHistory = CacheState.preBidCache.items.list
    val nonEmptyBidHistory =
        rawBidHistory.filterNot { it.requestCount == 0 && it.responseCount == 0 }
    // `copy` keeps `preBidCache`'s other fields and swaps in only the filtered list, so the
    // in-memory history keeps its zero-count entries.
    val historyForPersist =
        CacheState.preBidCache.copy(CacheModelHolder(CopyOnWriteArrayList(nonEmptyBidHistory)))
    // For example, if every entry has zero requests and zero responses, the key is removed rather
    // than storing an empty list.
    if (historyForPersist.items.list.isEmpty()) {
        prefs.remove(PreferencesStore.preBidCacheKey)
    } else {
        prefs[PreferencesStore.preBidCacheKey] = PreferencesStore.json.encodeToString(
            PreBidCacheSerializer, historyForPersist,
        )
    }
    if (DurationStrategy.data.items.list.isEmpty()) {
        prefs.remove(PreferencesStore.durationStrategyKey)
    } else {
        prefs[PreferencesStore.durationStrategyKey] = PreferencesStore.json.encodeToString(
            SingleElementSerializer, DurationStrategy.data,
        )
    }
    // Only enabled entries whose payload is a String are kept.
    val reportableEntries = pd.w.d1(BidNotifier.cacheEntries)
        .mapNotNull { item ->
            if (item.enabled && item.payload is String) {
                // Each kept entry is rebuilt as a `CacheItem` with its payload as a String and its
                // other fields copied over.
                CacheItem(item.key, item.source, item.payload as String, item.params, item.extras, item.info)
            } else null
        }
    if (reportableEntries.isEmpty()) {
        prefs.remove(PreferencesStore.cacheListKey)
    } else {
        // A fresh `CacheList` receives the filtered entries, so `BidNotifier.cacheEntries` itself
        // is never modified here.
        val discrepancyForPersist = CacheList()
        discrepancyForPersist.items.list.addAll(reportableEntries)
        prefs[PreferencesStore.cacheListKey] = PreferencesStore.json.encodeToString(
            CacheListSerializer, discrepancyForPersist,
        )
    }
    prefs.remove(PreferencesStore.resetKey)
}
