/*
 * Bridges a mediation banner request onto a Google Mobile Ads AdView. The view is built at
 * construction, taking its size from the configuration and its ad unit ID from the "sdkKey" server
 * parameter, with this object as its listener. loadBannerAd must be called to start the request; a
 * blank key fails at once through the load callback. Load results arrive through the AdListener
 * overrides: success hands this adapter to the mediation layer and keeps the banner callback it
 * returns, which later click and impression events are forwarded to.
 */
package app.ads3

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

private const val TAG = "AdmobMediationAdapter"

class AdmobBannerAdapter(private val adConfiguration: MediationBannerAdConfiguration,
                         private val adLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : AdListener(), MediationBannerAd {
    private var bannerCallback: MediationBannerAdCallback? = null
    private fun getContext(): Context {
        return adConfiguration.context
    }

    private fun getSdkKey(): String? {
        return adConfiguration.serverParameters.getString("sdkKey")
    }

    /**
     * Built while the object is constructed. A null key becomes the text "null" through toString
     * here, but loadBannerAd stops before any request when the key is null or empty.
     */
    private val adView: AdView = AdView(getContext()).apply {
        adUnitId = getSdkKey().toString()
        setAdSize(adConfiguration.adSize)
        adListener = this@AdmobBannerAdapter
    }

    fun loadBannerAd() {
        // TextUtils.isEmpty is true for both null and "", so either case reports error code -1
        // instead of loading.
        if (TextUtils.isEmpty(getSdkKey())) {
            val error = AdError(-1, "Failed to load banner ad from Admob. Missing or invalid Placement ID.", "")
            Log.e(
                    TAG,
                    error.toString()
            )
            adLoadCallback.onFailure(error)
            return
        }
        val adRequestBuilder = AdRequest.Builder().build()
        adView.loadAd(adRequestBuilder)
    }

    override fun getView(): View {
        return adView
    }

    // AdListener() methods
    override fun onAdClicked() {
        Log.d(TAG, "Ad was clicked.")
        // bannerCallback is still null before a successful load, so such events are only logged.
        bannerCallback?.reportAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d(TAG, adError.toString())
        // The load error is passed straight through, so the mediation layer sees the SDK's own
        // code and message.
        adLoadCallback.onFailure(adError)
    }

    override fun onAdImpression() {
        Log.d(TAG, "Ad recorded an impression.")
        bannerCallback?.reportAdImpression()
    }

    override fun onAdLoaded() {
        Log.d(TAG, "Ad was loaded.")
        // Keeps the callback the mediation layer returns for this adapter; the click and
        // impression handlers report through it.
        bannerCallback = adLoadCallback.onSuccess(this)
    }

}
