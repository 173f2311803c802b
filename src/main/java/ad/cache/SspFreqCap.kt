/*
 * Keeps load timestamps per ad unit and SSP in a shared concurrent map keyed as adUnitId-sspName,
 * so both methods must build the key the same way. recordLoad appends the current time, and
 * isFrequencyCapped prunes the queue against a cutoff before comparing its size with maxLoads.
 */
package ad.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import tech.jalvalor.core_sdk.core.SdkSettings

internal object SspFreqCap {
    private val timestampsBySsp = ConcurrentHashMap<String, ConcurrentLinkedQueue<Long>>()

    fun isFrequencyCapped(sspName: String, adUnitInfo: SdkSettings): Boolean {
        return try {
            val config = adUnitInfo.sspConfigs.items.find { it.name == sspName } ?: return false
            // A maxLoads of 0 always caps; otherwise an SSP with no recorded loads is not capped.
            if (config.maxLoads == 0) return true
            val cacheKey = "${adUnitInfo.adUnitId}-$sspName"
            val timestamps = timestampsBySsp[cacheKey] ?: return false
            val currentTime = System.currentTimeMillis()
            // windowSeconds is converted to milliseconds, so at now = 1,000,000 ms with 60 s the
            // cutoff is 940,000.
            val expirationThreshold = currentTime - (config.windowSeconds * 1000L)
            timestamps.removeAll(LessThanThreshold(expirationThreshold))
            timestamps.size >= config.maxLoads
        } catch (e: Throwable) {
            AdLogger.logException(e.stackTraceToString(),
                "SSP_IS_FREQ_CAP_EXCEPTION"
            )
            // Errors count as capped.
            true
        }
    }

    fun recordLoad(sspName: String, adUnitInfo: SdkSettings) {
        try {
            val config = adUnitInfo.sspConfigs.items.find {
                // Configs with a negative maxLoads or windowSeconds record nothing.
                it.name == sspName && it.maxLoads >= 0 && it.windowSeconds >= 0
            } ?: return
            val cacheKey = "${adUnitInfo.adUnitId}-$sspName"
            val timestamps = timestampsBySsp.getOrPut(cacheKey) { ConcurrentLinkedQueue() }

            timestamps.add(System.currentTimeMillis())
        } catch (e: Throwable) {
            AdLogger.logException(e.stackTraceToString(),
                "SSP_UPDATE_LOAD_FREQ_CAP_EXCEPTION"
            )
        }
    }
}
