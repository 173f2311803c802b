/*
 * Adapts a mediation interstitial request to a Google Mobile Ads InterstitialAd. loadAd reads the
 * "sdkKey" server parameter and fails at once if it is blank; otherwise it loads with the key as
 * the ad unit ID. On success it keeps both the loaded ad and the callback the mediation layer's
 * onSuccess returns. showAd then attaches a full-screen callback that relays click, impression,
 * open, close and show-failure events to that mediation callback. It shows the ad only when one is
 * loaded and the given context is an Activity. The stored ad is cleared on load failure, dismissal
 * or show failure, so a later showAd without a new loadAd only logs.
 */
package app.ads3

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

private const val TAG = "AdmobMediationAdapter"

class AdmobInterstitialAdapter(private val adConfiguration: MediationInterstitialAdConfiguration,
                               private val adLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Set only by a successful load; set back to null on load failure, dismissal and show failure.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Returned by the mediation layer on load success; null before then, so the relayed events are
     * skipped.
     */
    private var interstitialCallback: MediationInterstitialAdCallback? = null

    private fun getSdkKey(): String? {
        return adConfiguration.serverParameters.getString("sdkKey")
    }

    private fun getContext(): Context {
        return adConfiguration.context
    }

    fun loadAd() {
        val sdkKey = getSdkKey()
        // Null and "" both count as empty, which also keeps the non-null assertion below from
        // throwing.
        if (TextUtils.isEmpty(sdkKey)) {
            val error = AdError(-1, "Failed to load interstitial ad from Admob. Missing or invalid Placement ID.", "")
            Log.e(
                TAG,
                error.toString()
            )
            adLoadCallback.onFailure(error)
            return
        }

        val builder = AdRequest.Builder().build()
        InterstitialAd.load(getContext(), sdkKey!!, builder, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                interstitialAd = ad
                // The mediation layer receives this adapter, not the SDK ad; showAd later uses the
                // stored ad.
                interstitialCallback = adLoadCallback.onSuccess(this@AdmobInterstitialAdapter)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                interstitialAd = null
                adLoadCallback.onFailure(adError)
            }
        })
    }

    override fun showAd(context: Context) {
        // Installed before show so the open and impression events reach the mediation callback. If
        // no ad is loaded, the safe call skips the assignment entirely.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Log.d(TAG, "Ad was clicked.")
                interstitialCallback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad dismissed fullscreen content.")
                // Clearing the ad means it cannot be shown a second time; a new loadAd is needed.
                interstitialAd = null
                interstitialCallback?.onAdClosed()
            }

            override fun onAdImpression() {
                Log.d(TAG, "Ad recorded an impression.")
                interstitialCallback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad showed fullscreen content.")
                interstitialCallback?.onAdOpened()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "Ad failed to show fullscreen content.")
                interstitialAd = null
                interstitialCallback?.onAdFailedToShow(adError)
            }
        }
        // With a non-Activity context, such as the application context, nothing is shown and no
        // mediation callback is invoked; only a log line is written.
        if (interstitialAd != null && context is Activity) {
            interstitialAd?.show(context)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }
}
