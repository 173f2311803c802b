/*
 * Picks a cached ad from the shared `Logger2.cachedAds` list for a requested ad unit, minimum eCPM
 * and ad format. `getAdFromCache` searches twice. The first pass needs the same type and id, and
 * the second needs only the same type. Every candidate must also meet the eCPM floor, be unexpired
 * and pass `isFormatCompatible`. `getBannerAdFromCache` adds a third, looser pass that depends on
 * the SSP's normal-banner setting from `isNormalBannerAdCall`. Because `find` returns the first
 * match, list order decides which qualifying ad wins, not the highest eCPM.
 */
package ad.cache

import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.SdkSettings

object AdCacheLookup {

    /** Finds a fresh, compatible cached ad meeting [requiredEcpm]. Prefers a match on both the ad-unit
     *  type and id, falling back to a match on the type alone. */
    fun getAdFromCache(
        adUnitInfo: SdkSettings,
        requiredEcpm: Double,
        requestedAdFormat: AdFormat,
    ): CachedAd? {
        return try {
            // An ad whose `expiryTime` equals the current time counts as expired, because the
            // comparison is a strict greater-than.
            Logger2.cachedAds.find {
                it.adUnitInfo.type == adUnitInfo.type && it.adUnitInfo.id == adUnitInfo.id
                    && it.crackleAd.eCpm >= requiredEcpm && it.expiryTime > System.currentTimeMillis()
                    && isFormatCompatible(it, requestedAdFormat)
            } ?: Logger2.cachedAds.find {
                it.adUnitInfo.type == adUnitInfo.type && it.crackleAd.eCpm >= requiredEcpm
                    && it.expiryTime > System.currentTimeMillis()
                    && isFormatCompatible(it, requestedAdFormat)
            }
        } catch (e: Throwable) {
            AdLogger.log(
                e.stackTraceToString(),
                "getAdFromCacheList_EXCEPTION",
            )
            // Returning null on any exception makes a failed lookup look the same to callers as a
            // cache miss.
            null
        }
    }

    /** Tries [getAdFromCache] first, then any fresh ad of [adFormat]'s type whose SSP allows
     *  normal banner calls. */
    fun getBannerAdFromCache(
        adUnitInfo: SdkSettings,
        requiredEcpm: Double,
        adFormat: AdFormat,
        requestedAdFormat: AdFormat,
    ): CachedAd? {
        return try {
            getAdFromCache(adUnitInfo, requiredEcpm, requestedAdFormat)
                ?: Logger2.cachedAds.find {
                    // This pass skips `isFormatCompatible` and the id check, and it matches on
                    // `adFormat.type` rather than `adUnitInfo.type`, so an ad of another size can
                    // still be returned.
                    isNormalBannerAdCall(it.sspName, adUnitInfo) && it.adUnitInfo.type == adFormat.type
                        && it.crackleAd.eCpm >= requiredEcpm && it.expiryTime > System.currentTimeMillis()
                }
        } catch (e: Throwable) {
            AdLogger.log(
                e.stackTraceToString(),
                "getBannerAdFromCacheList_EXCEPTION",
            )
            null
        }
    }

    /**
     * `AU` and `AB` requests need a cached format of the same subtype with equal `w` and `t`. `CU`
     * and `CB` compare only the cached ad's width and height against `w` and `h`, whatever the
     * cached subtype. Any other format accepts every ad.
     */
    fun isFormatCompatible(cachedAd: CachedAd, requestedAdFormat: AdFormat): Boolean {
        return when (requestedAdFormat) {
            is AdFormat.AU -> cachedAd.adFormat is AdFormat.AU
                && cachedAd.adFormat.w == requestedAdFormat.w && cachedAd.adFormat.t == requestedAdFormat.t
            is AdFormat.AB -> cachedAd.adFormat is AdFormat.AB
                && cachedAd.adFormat.w == requestedAdFormat.w && cachedAd.adFormat.t == requestedAdFormat.t
            is AdFormat.CU -> cachedAd.crackleAd.width == requestedAdFormat.w
                && cachedAd.crackleAd.height == requestedAdFormat.h

            is AdFormat.CB -> cachedAd.crackleAd.width == requestedAdFormat.w
                && cachedAd.crackleAd.height == requestedAdFormat.h

            else -> true
        }
    }

    fun isNormalBannerAdCall(sspName: String, adUnitInfo: SdkSettings): Boolean {
        return try {
            // When no SSP entry in the ad unit's settings has this name, `Logger2.defaultSettings`
            // decides.
            adUnitInfo.sspSettings.list.find { it.name == sspName }?.normalBannerAdCall
                ?: Logger2.defaultSettings.normalBannerAdCall
        } catch (e: Throwable) {
            AdLogger.log(
                e.stackTraceToString(),
                "isNormalBannerAdCallForBanner_EXCEPTION",
            )
            // Returning false on failure leaves that ad out of the banner fallback pass.
            false
        }
    }
}
