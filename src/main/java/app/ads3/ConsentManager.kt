/*
 * Decides whether the user falls under GDPR by running the Max and Google (UMP) consent checks at
 * the same time, then stores the combined result in the subjectToGdpr and subjectUmpGdpr flags.
 * The flow creates fresh managers before any request, so both request helpers find a manager to
 * call. Both flags start false and stay false after a failed flow, so until a flow succeeds,
 * showConsent goes to the Max dialog, or returns false if createManagers has not run yet. Each
 * completed flow logs one analytics event and calls the listener once with the result.
 */
package app.ads3

import ads.analytics.AdEventReporter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ads4.AdsManager
import config.RemoteConfig
import consent.ConsentCallback
import consent.ConsentSdk
import consent.GdprTool
import consent.ShowCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object ConsentManager {
    private var googleManager: GoogleConsentManager? = null
    private var maxManager: MaxConsentManager? = null

    var adUnitId: String? = null
        private set

    var subjectToGdpr = false
        private set
    private var subjectUmpGdpr = false

    private var initStartTime = 0L
    private var startTime = 0L
    private var umpDuration = 0L

    @JvmStatic
    fun initialize(
        activity: Activity, defaultGDPRTool: GdprTool, adUnitId: String?,
        listener: ConsentCallback?
    ) {
        // The launched job is not kept anywhere, so the caller gets the outcome only through the
        // listener.
        CoroutineScope(Dispatchers.Main).launch {
            startConsentFlow(
                activity, defaultGDPRTool, adUnitId, listener
            )
        }
    }

    suspend fun startConsentFlow(
        activity: Activity, gdprTool: GdprTool, adUnitId: String?,
        listener: ConsentCallback?
    ) {
        // startTime is the reference for umpDuration, and initStartTime is the reference for the
        // total initDuration that gets logged.
        startTime = System.currentTimeMillis()
        initStartTime = startTime
        ConsentSdk.initialize(activity)
        this.adUnitId = adUnitId

        // Managers must exist before the requests run; otherwise requestGoogleConsent and
        // requestMaxConsent resume with false without asking anyone.
        createManagers()

        collectAndApplyConsent(activity, listener)
        // This runs after both success and failure, because collectAndApplyConsent catches
        // exceptions itself.
        googleManager?.setShowing(false)
    }

    suspend fun collectAndApplyConsent(activity: Activity, listener: ConsentCallback?) {
        coroutineScope {
            try {
                // If either parallel request throws, the inner scope cancels the other request and
                // rethrows here, which leads to the reset path.
                val result = collectConsents(activity)
                val maxConsent = result.first
                val googleConsent = result.second

                applyConsentResults(maxConsent, googleConsent, listener)
            } catch (e: Exception) {
                AdLog.error("Failed to get consent results: " + e.message)
                // On failure no analytics event is logged, and the listener still receives exactly
                // one false.
                resetConsentState(listener)
            }
        }
    }

    private suspend fun collectConsents(activity: Activity): Pair<Boolean, Boolean> {
        return coroutineScope {
            val maxDeferred = async {
                val result = requestMaxConsent(activity)
                AdLog.debug("MaxConsentManager result: $result")
                result
            }

            val googleDeferred = async {
                val result = requestGoogleConsent(activity)
                // This is the time from flow start until Google answers, measured no matter how
                // long Max takes.
                umpDuration = System.currentTimeMillis() - startTime
                AdLog.debug("GoogleConsentManager result: $result")
                result
            }

            // The combined result waits for the slower of the two requests.
            val maxConsent = maxDeferred.await()
            val googleConsent = googleDeferred.await()

            AdLog.debug("Both consent results received - Max: $maxConsent, Google: $googleConsent")

            maxConsent to googleConsent
        }
    }

    fun preload(context: Context) {
        // This does nothing until createManagers has run.
        googleManager?.initialize(context)
    }

    private fun resetConsentState(listener: ConsentCallback?) {
        subjectToGdpr = false
        subjectUmpGdpr = false
        listener?.onResult(false)
    }

    private fun logConsentInit(maxResult: Boolean, googleResult: Boolean) {
        val params = Bundle()
        val geoConsent = RemoteConfig.getGeoConsent()

        params.putString("maxResult", maxResult.toString())
        params.putString("googleResult", googleResult.toString())
        params.putString("isSubjectToGDPR", subjectToGdpr.toString())
        params.putString("isSubjectUMPGDPR", subjectUmpGdpr.toString())
        params.putString("geoConsent", geoConsent.toString())
        params.putLong("initDuration", System.currentTimeMillis() - initStartTime)
        params.putLong("initUMPDuration", umpDuration)

        AdEventReporter.logWithDeviceInfo("show_sdk_consent_init", params)
    }

    private fun applyConsentResults(maxConsent: Boolean, googleConsent: Boolean, listener: ConsentCallback?) {
        // For example, Max true and Google false gives subjectToGdpr true but subjectUmpGdpr
        // false, so showConsent uses the Max dialog.
        subjectToGdpr = maxConsent || googleConsent
        // The Google (UMP) flow is used only when Google itself reported consent is required
        subjectUmpGdpr = subjectToGdpr && googleConsent

        AdLog.debug(
            "Consent results - Max: " + maxConsent + ", Google: " + googleConsent +
                    ", SubjectToGDPR: " + subjectToGdpr + ", SubjectUMPGDPR: " + subjectUmpGdpr
        )

        logConsentInit(maxConsent, googleConsent)
        listener?.onResult(subjectToGdpr)
    }


    fun showConsent(activity: Activity, canClose: Boolean, listener: ShowCallback?): Boolean {
        // A false return means no manager was available to show anything.
        if (subjectUmpGdpr) {
            return googleManager?.showPrivacyOptions(activity, canClose, listener) ?: false
        } else {
            return maxManager?.showDialog(activity, canClose, listener) ?: false
        }
    }

    private suspend fun requestGoogleConsent(activity: Activity): Boolean {
        // The coroutine suspends until the manager calls onResult, and a missing manager counts as
        // not required.
        return suspendCancellableCoroutine { continuation ->
            val manager = googleManager
            if (manager != null) {
                manager.requestConsent(activity, object : ConsentCallback {
                    override fun onResult(result: Boolean) {
                        continuation.resume(result)
                    }
                })
            } else {
                continuation.resume(false)
            }
        }
    }

    private suspend fun requestMaxConsent(activity: Activity): Boolean {
        return suspendCancellableCoroutine { continuation ->
            if (AdsManager.getInstance().getNetworkType(activity) == 0) {
                val manager = maxManager
                if (manager != null) {
                    manager.requestConsent(activity, object : ConsentCallback {
                        override fun onResult(result: Boolean) {
                            continuation.resume(result)
                        }
                    })
                } else {
                    continuation.resume(false)
                }
            } else if (RemoteConfig.getGeoConsent() == 1) {
                continuation.resume(true)
            } else {
                continuation.resume(false)
            }
        }
    }

    /**
     * Each call replaces both managers, so any state held by the previous instances is dropped.
     */
    fun createManagers() {
        googleManager = GoogleConsentManager()
        maxManager = MaxConsentManager()
    }
}
