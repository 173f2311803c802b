package ad.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import tech.jalvalor.core_sdk.core.BackgroundTasks

/**
 * Tracks ad request ids that were already handed out, keyed by the id parsed as a Long.
 */
internal object AdReturnedIdCache {
    val adReturnedIdMap = ConcurrentHashMap<Long, Boolean>()

    fun scheduleCleanup() = BackgroundTasks.runBackgroundTask { clearExpiredEntries() }

    /** Check if ad was already returned, and mark it as returned if not */
    fun checkAndMarkReturned(adRequestId: String): Boolean {
        // Every call queues a background cleanup before the map is read.
        scheduleCleanup()
        return try {
            // An id that does not parse as a Long is never recorded and is always reported as not
            // returned.
            val adRequestIdKey = adRequestId.toLongOrNull() ?: return false
            // One atomic step, so of two callers with the same new id only one sees it absent.
            adReturnedIdMap.putIfAbsent(adRequestIdKey, true) != null
        } catch (t: Throwable) {
            AdLogger.logException(t.stackTraceToString(), "GET_AND_SET IS_AD_RETURNED_EXCEPTION")
            false
        }
    }

    fun clearExpiredEntries() {
        try {
            // Keys are compared as epoch milliseconds. With ao = 5 and now = 1,000,000,000, every
            // key at or below 999,700,000 is dropped.
            val expireTime =
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(Logger.config.ao.toLong())
            adReturnedIdMap.entries.removeAll { it.key <= expireTime } // Remove entries older than ao minutes
        } catch (t: Throwable) {
            AdLogger.logException(t.stackTraceToString(), "CLEAR_AD_RETURNED_EXCEPTION")
        }
    }

    fun isAdReturned(adRequestId: String): Boolean {
        scheduleCleanup()
        return try {
            val adRequestIdKey = adRequestId.toLongOrNull() ?: return false
            adReturnedIdMap.containsKey(adRequestIdKey)
        } catch (t: Throwable) {
            AdLogger.logException(t.stackTraceToString(), "IS_AD_RETURNED_EXCEPTION")
            false
        }
    }
}
