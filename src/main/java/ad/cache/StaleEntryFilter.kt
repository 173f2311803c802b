package ad.cache

/**
 * Matches entries whose key is at or below threshold, the same test clearExpiredEntries uses for
 * removal.
 */
class StaleEntryFilter(private val threshold: Long) : Function1<MutableMap.MutableEntry<Long, Boolean>, Boolean> {
    override fun invoke(entry: MutableMap.MutableEntry<Long, Boolean>): Boolean = entry.key <= threshold
}
