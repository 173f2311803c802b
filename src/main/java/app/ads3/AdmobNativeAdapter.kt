package app.ads3

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * The [UnifiedNativeAdMapper] implementation for Admob native ads.
 *
 * Loads native ads from the Admob SDK when the mediation adapter requests it.
 */
class AdmobNativeAdapter(
    private val adConfiguration: MediationNativeAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : UnifiedNativeAdMapper() {

    /**
     * Stays null until onSuccess returns it, so click and impression events that arrive before
     * then are dropped by the safe calls.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    fun loadAd() {
        // Read once so the check and the loader use the same value. A null or empty key fails with
        // code -1 and no request is sent.
        val sdkKey = sdkKey
        // Check to make sure we received all the information we wanted from the adapter.
        if (
            sdkKey.isNullOrEmpty()
        ) {
            val errorMessage =
                    "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            val error = AdError(
                    -1,
                    errorMessage,
                    ""
            )
            Log.e(TAG, error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        // Create a native ad loader to request ads.
        val builder = AdLoader.Builder(
                adContext,
                sdkKey
        )

        // Each loaded ad passes this mapper itself to onSuccess.
        builder.forNativeAd { unifiedNativeAd ->
            onNativeAdLoaded(unifiedNativeAd)
        }

        val adOptions = NativeAdOptions.Builder()
                .build()

        builder.withNativeAdOptions(adOptions)

        // Load failures go to the load callback; clicks and impressions go to the callback that
        // onSuccess returned.
        val adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                adLoadCallback.onFailure(adError)
            }

            override fun onAdClicked() {
                Log.d(TAG, "Ad was clicked")

                nativeAdCallback?.reportAdClicked()
            }

            override fun onAdImpression() {
                Log.d(TAG, "Ad recorded an impression.")
                nativeAdCallback?.reportAdImpression()
            }
        }

        builder.withAdListener(adListener)

        // Make a request to download an ad.
        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private val adContext: Context
        get() = adConfiguration.context

    /**
     * Null when the server parameters hold no "sdkKey" entry.
     */
    private val sdkKey: String?
        get() = adConfiguration.serverParameters.getString("sdkKey")

    private fun onNativeAdLoaded(ad: NativeAd) {
        // We received a native ad successfully; hand this mapper to the mediation callback.
        Log.d(TAG, "Ad was loaded.")
        headline = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        advertiser = ad.advertiser
        starRating = ad.starRating

        // Later click and impression reports go through this callback, so it is set only on a
        // successful load.
        nativeAdCallback = adLoadCallback.onSuccess(this)
    }

    companion object {
        /**
         * The tag used to log messages to logcat.
         */
        private const val TAG = "AdmobMediationAdapter"
    }
}
