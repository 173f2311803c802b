/*
 * Immutable record that pairs a loaded ad object with its ad unit settings, SSP key, request id,
 * format and absolute expiry time for caching.
 */
package ad.cache

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.InHouseInfo
import tech.jalvalor.core_sdk.core.SdkSettings

data class CacheAd(
    val ssp: String,
    val adUnitInfo: SdkSettings,
    val ad: Any,
    val expiryTime: Long, // Represents time in milliseconds since epoch
    val crackleAd: CrackleAd,
    val inHouseInfo: InHouseInfo?,
    val adRequestId: String,
    val adFormat: AdFormat,
)
