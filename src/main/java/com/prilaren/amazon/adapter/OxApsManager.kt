/*
 * Reads APS settings from the app's manifest metadata through AppUtils.getMetaData, starts the APS
 * SDK, and requests APS bids for banner, interstitial, MREC and rewarded ads that are tagged for
 * the MAX network. initApsSdk must run first, because it sets sAppIdSet, and until then every
 * shouldLoadAps* call returns false. Each shouldLoadAps* call caches a slot id that the matching
 * loadAps*Ad reads later, so the check must come before the load. Every load first goes through
 * checkApsInit, then passes the SDK's success or failure to the caller's AdCallback, with a null
 * error when the SDK is not initialized.
 */
package com.prilaren.amazon.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdkUtils
import ads2.AdCallback
import ads2.AppUtils

object OxApsManager {
    /**
     * Set only by initApsSdk after it finds a non-empty app id; it is never reset to false.
     */
    private var sAppIdSet = false

    /**
     * These slot ids are cached by the shouldLoadAps* methods and used when building each request
     * size, and each stays null until its check has run.
     */
    private var sApsBannerSlotId: String? = null
    private var sApsInterstitialSlotId: String? = null
    private var sApsMrecSlotId: String? = null
    private var sApsRewardedSlotId: String? = null

    /**
     * A fun interface, so checkApsInit callers can pass a lambda.
     */
    fun interface ApsInitCheckCallback {
        fun onResult(isInitialized: Boolean)
    }

    private const val APS_APP_ID = "aps.appid"
    private const val APS_INTERSTITIAL_STYLE = "aps.interstitial.style"
    private const val APS_BANNER_SLOT_ID = "aps.banner.slotid"
    private const val APS_INTERSTITIAL_SLOT_ID = "aps.interstitial.slotid"
    private const val APS_MREC_SLOT_ID = "aps.mrec.slotid"
    private const val APS_REWARDED_SLOT_ID = "aps.rewarded.slotid"
    /**
     * These are the only values accepted for aps.interstitial.style; any other declared value
     * makes loadApsInterstitialAd report a failure.
     */
    private const val APS_STATIC_INTERSTITIAL = 1
    private const val APS_VIDEO_INTERSTITIAL = 2
    
    /**
     * Logging and test mode are always switched on or off together.
     */
    fun enableApsDebug(isDebug: Boolean) {
        AdRegistration.enableLogging(isDebug)
        AdRegistration.enableTesting(isDebug)
    }

    /**
     * A missing key becomes an empty string, so the isEmpty check in initApsSdk rejects both
     * absent and empty values.
     */
    private fun getApsAppId(context: Context): String =
        AppUtils.getMetaData(context, APS_APP_ID)?.toString().orEmpty()

    /**
     * runOnUiThread runs this at once on the main thread and otherwise posts it, so sAppIdSet may
     * still be false when a call from another thread returns.
     */
    fun initApsSdk(activity: Activity) = activity.runOnUiThread {
        val appId = getApsAppId(activity)
        if (TextUtils.isEmpty(appId)) return@runOnUiThread
        sAppIdSet = true
        AdRegistration.getInstance(appId, activity)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
    }

    /**
     * Returns true only when init found an app id and the banner slot id is non-empty. It also
     * stores that slot id for loadApsBannerAd.
     */
    fun shouldLoadApsBanner(context: Context): Boolean {
        if (!sAppIdSet) return false
        sApsBannerSlotId = getApsSlotId(context, APS_BANNER_SLOT_ID)
        return !TextUtils.isEmpty(sApsBannerSlotId)
    }

    fun shouldLoadApsInterstitial(context: Context): Boolean {
        if (!sAppIdSet) return false
        sApsInterstitialSlotId = getApsSlotId(context, APS_INTERSTITIAL_SLOT_ID)
        return !TextUtils.isEmpty(sApsInterstitialSlotId)
    }

    fun shouldLoadApsMrec(context: Context): Boolean {
        if (!sAppIdSet) return false
        sApsMrecSlotId = getApsSlotId(context, APS_MREC_SLOT_ID)
        return !TextUtils.isEmpty(sApsMrecSlotId)
    }

    fun shouldLoadApsRewarded(context: Context): Boolean {
        if (!sAppIdSet) return false
        sApsRewardedSlotId = getApsSlotId(context, APS_REWARDED_SLOT_ID)
        return !TextUtils.isEmpty(sApsRewardedSlotId)
    }

    /**
     * Null when the key is absent.
     */
    private fun getApsSlotId(context: Context, key: String): String? =
        AppUtils.getMetaData(context, key)?.toString()

    /**
     * An absent key gives -1. A present value is cast to Int, so the manifest must declare it as
     * an integer.
     */
    private fun getApsInterstitialStyle(context: Context): Int =
        (AppUtils.getMetaData(context, APS_INTERSTITIAL_STYLE) ?: -1) as Int

    private fun checkInterstitialStyle(context: Context): Int {
        val interstitialStyle = getApsInterstitialStyle(context)
        // Throws IllegalArgumentException with this message when the style is missing.
        require(interstitialStyle != -1) {
            "$APS_INTERSTITIAL_STYLE must be declared in AndroidManifest.xml"
        }
        return interstitialStyle
    }

    // If the SDK is not ready yet, checks once more after 100 ms.
    private fun checkApsInit(callback: ApsInitCheckCallback) {
        // When the SDK is ready, the callback runs synchronously on the caller's thread. Otherwise
        // it runs once on the main thread, and that second reading is final.
        if (AdRegistration.isInitialized()) callback.onResult(true)
        else Handler(Looper.getMainLooper()).postDelayed({
            callback.onResult(AdRegistration.isInitialized())
        }, 100)
    }

    fun loadApsBannerAd(context: Context?, callback: AdCallback?) =
        checkApsInit { isInit ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }
            // A tablet gets the MAX LEADER size and any other device gets BANNER, and the APS size
            // copies that format's width and height.
            val maxAdFormat: MaxAdFormat =
                if (AppLovinSdkUtils.isTablet(context)) MaxAdFormat.LEADER else MaxAdFormat.BANNER
            val adSize = maxAdFormat.size
            val sizes = arrayOf(
                DTBAdSize(
                    adSize.width,
                    adSize.height,
                    sApsBannerSlotId
                )
            )
            // Tags the request for MAX mediation, and every load in this object does the same.
            val dtbAdNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
            val adLoader = DTBAdRequest(dtbAdNetworkInfo)
            adLoader.setSizes(*sizes)
            // The SDK result is forwarded unchanged. With a null callback the result is dropped.
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    callback?.onFailure(adError)
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    callback?.onSuccess(dtbAdResponse)
                }
            })
        }

    fun loadApsInterstitialAd(context: Context, callback: AdCallback?) =
        checkApsInit {
            if (!it) callback?.onFailure(null)
            else {
                // This runs inside the init callback, so a missing style throws from there,
                // possibly on the main thread after the 100 ms retry.
                val apsInterstitialTypeId = checkInterstitialStyle(context)
                // For example, style 2 requests a 320x480 video, style 1 requests the SDK's
                // interstitial size, and style 3 falls to the else branch.
                val dtbAdSize = when (apsInterstitialTypeId) {
                    APS_VIDEO_INTERSTITIAL -> DTBAdSize.DTBVideo(320, 480, sApsInterstitialSlotId)
                    APS_STATIC_INTERSTITIAL -> DTBAdSize.DTBInterstitialAdSize(sApsInterstitialSlotId)
                    else -> {
                        // An unknown style is logged and reported as a failure with no error.
                        Log.w(
                            "PrilaRenLog",
                            "Aps interstitial type not found"
                        )
                        callback?.onFailure(null)
                        return@checkApsInit
                    }
                }
                val dtbAdNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
                val adLoader = DTBAdRequest(dtbAdNetworkInfo)
                adLoader.setSizes(dtbAdSize)
                adLoader.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        callback?.onFailure(adError)
                    }

                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        callback?.onSuccess(dtbAdResponse)
                    }
                })
            }
        }

    fun loadApsMrecAd(context: Context?, callback: AdCallback?) =
        checkApsInit { isInit ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }
            // MREC uses one fixed MAX size, whatever the device.
            val maxAdFormat: MaxAdFormat = MaxAdFormat.MREC
            val adSize = maxAdFormat.size
            val sizes = arrayOf(
                DTBAdSize(
                    adSize.width,
                    adSize.height,
                    sApsMrecSlotId
                )
            )
            val dtbAdNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
            val adLoader = DTBAdRequest(dtbAdNetworkInfo)
            adLoader.setSizes(*sizes)
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    callback?.onFailure(adError)
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    callback?.onSuccess(dtbAdResponse)
                }
            })
        }

    fun loadApsRewardAd(context: Context?, callback: AdCallback?) =
        checkApsInit { isInit ->
            if (!isInit) {
                callback?.onFailure(null)
                return@checkApsInit
            }
            val dtbAdNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
            val adLoader = DTBAdRequest(dtbAdNetworkInfo)
            // Rewarded uses the same 320x480 video size as a video interstitial, but with the
            // rewarded slot id.
            adLoader.setSizes(
                DTBAdSize.DTBVideo(
                    320,
                    480,
                    sApsRewardedSlotId
                )
            )
            adLoader.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    callback?.onFailure(adError)
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    callback?.onSuccess(dtbAdResponse)
                }
            })
        }
}
