/*
 * Picks, from a list of candidate ad sizes, the one the Google Mobile Ads mediation helper judges
 * closest to a requested size.
 */
package app.ads3

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MediationUtils

class AdSizeResolver {
    fun findClosestAdSize(context: Context, originalSize: AdSize, potentials: List<AdSize>): AdSize? {
        return MediationUtils.findClosestSize(context, originalSize, potentials)
    }
}
