/*
 * Initializes the SDK for the pair's SSP, then applies the configured app volume to that SSP only
 * when the volume differs from 1.0.
 */
package ad.cache

import android.content.Context

import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ssp.SSP

internal class SdkInitAction(
    private val context: Context,
    private val adUnit: Pair<SSP, *>
) : () -> Unit {
    override fun invoke() {
        CrackleSdk.initializeSdk(context, adUnit.first)
        if (Logger2.config.appVolume != 1.0) {
            adUnit.first.setAppVolume(context, Logger2.config.appVolume)
        }
    }
}
