/*
 * Connects a mediation rewarded-ad request to a rewarded ad loaded through the Google Mobile Ads
 * SDK. loadAd reads the "sdkKey" server parameter and loads a RewardedAd; on success it keeps both
 * the ad and the callback returned by onSuccess, and on a missing key or a load error it reports
 * onFailure. showAd relies on that earlier load: it attaches a full-screen listener that forwards
 * clicks, impressions, opening, closing and show failures to the stored callback, then shows the
 * ad and passes on any earned reward.
 */
package app.ads3

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapter(private val adConfiguration: MediationRewardedAdConfiguration, private val adLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) : MediationRewardedAd {

    /**
     * Set only by onAdLoaded, and null before a load, after a failed load, and after a dismissal
     * or a failure to show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Stays null until the load succeeds, so every report uses a safe call and is dropped if no
     * load has succeeded yet.
     */
    private var rewardedAdCallback: MediationRewardedAdCallback? = null

    fun loadAd() {
        val id = sdkKey
        // A null key and an empty key both take the failure branch, and no request is sent.
        if (!id.isNullOrEmpty()) {
            val adRequest = AdRequest.Builder().build()

            RewardedAd.load(
                    adContext,
                    id,
                    adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            // Handle the error.
                            Log.d(TAG, adError.toString())
                            rewardedAd = null
                            adLoadCallback.onFailure(adError)
                        }

                        override fun onAdLoaded(ad: RewardedAd) {
                            // Ad successfully loaded.
                            Log.d(TAG, "Ad was loaded.")
                            rewardedAd = ad
                            // onSuccess returns the callback that later ad events must go to, and
                            // showAd's listeners report through this field.
                            rewardedAdCallback = adLoadCallback.onSuccess(this@AdmobRewardedAdapter)
                        }
                    }
            )
        } else {
            val errorMessage =
                    "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            val error = AdError(
                    -1,
                    errorMessage,
                    ""
            )
            Log.e(TAG, error.toString())
            adLoadCallback.onFailure(error)
        }
    }

    override fun showAd(context: Context) {
        rewardedAd?.let {
            // The listener is attached before show is called so that the opening and impression
            // events fired by show reach the mediation callback.
            it.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    Log.d(TAG, "Ad was clicked.")
                    rewardedAdCallback?.reportAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad dismissed fullscreen content.")
                    // Clearing the ad here means a later showAd call falls to the else branch and
                    // only logs, until loadAd runs again.
                    rewardedAd = null
                    rewardedAdCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e(TAG, "Ad failed to show fullscreen content.")
                    rewardedAd = null
                    rewardedAdCallback?.onAdFailedToShow(adError)
                }

                override fun onAdImpression() {
                    Log.d(TAG, "Ad recorded an impression.")
                    rewardedAdCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                    rewardedAdCallback?.onAdOpened()
                }
            }
        }


        // show needs an Activity, so any other Context, or no loaded ad, skips showing and reports
        // nothing to the callback.
        if (rewardedAd != null && context is Activity) {
            rewardedAd!!.show(context) { rewardItem ->
                // Handle the reward.
                Log.d(TAG, "User earned reward.")
                rewardedAdCallback?.onUserEarnedReward(rewardItem)
            }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    private val adContext: Context
        get() = adConfiguration.context

    /**
     * Returns null when the server parameters have no "sdkKey" entry.
     */
    private val sdkKey: String?
        get() = adConfiguration.serverParameters.getString("sdkKey")

    /**
     * The tag used to log messages to logcat.
     */
    private val TAG = "AdmobMediationAdapter"
}
