/*
 * Loads the held native ad through CrackleRtbNative.loadAd and returns that call's result.
 */
package crackle.rtb.events

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbNative

/** Resumes loading of [nativeAd]. */
class NativeAdLoadContinuation(
    private val nativeAd: CrackleRtbNative
) {
    suspend fun invokeSuspend(result: Any?): Any {
        return CrackleRtbNative.loadAd(nativeAd)
    }
}
