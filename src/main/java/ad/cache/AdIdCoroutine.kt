/*
 * Returns the device advertising ID, or an empty string when the ID is null or the lookup throws.
 */
package ad.cache

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal suspend fun getAdId(context: Context): String {
    return try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: Throwable) {
        ""
    }
}
