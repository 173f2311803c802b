/*
 * Handles consent for the AppLovin MAX setup and reports analytics events tagged with platform
 * "max". requestConsent stores the application context and the callback, then registers with
 * AppLovinSdkAdapter so the callback receives its GDPR-applies flag when the adapter calls back.
 * isSubjectToGdpr relies on that stored context. With mediation type 0 it reads AppLovin's consent
 * dialog state; otherwise it uses the remote geo consent value. showDialog uses that result with
 * ConsentManager2 to open the full consent dialog for privacy options, or the detail dialog only
 * when custom consent is needed. Dismissal is reported through the ShowCallback.
 */
package app.ads3

import ads.analytics.AdEventReporter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import config.RemoteConfig
import consent.ConsentCallback
import consent.ShowCallback

class MaxConsentManager {
    /**
     * Set by requestConsent. Until then isSubjectToGdpr returns false, so showDialog shows
     * nothing.
     */
    var applicationContext:Context? = null
    val extras = Bundle().apply {
        putString("platform", "max")
    }
    var consentCallback:ConsentCallback? = null
    fun requestConsent(activity: Activity, callback: ConsentCallback?) {
        applicationContext = activity.applicationContext
        trackInit(activity)
        consentCallback = callback
        // notifyConsentStatus reads isGdprApplies when the adapter invokes this lambda, not at
        // registration.
        AppLovinSdkAdapter.getInstance().setCallback(activity) { notifyConsentStatus(callback) }
    }

    private fun trackInit(context: Context) {
        AdEventReporter.dispatchEvent("adsdk_consent_init", extras)
    }

    private fun notifyConsentStatus(callback: ConsentCallback?) {
        callback?.onResult(AppLovinSdkAdapter.getInstance().isGdprApplies)
    }

    fun trackDialogDismissed(context: Context) {
        AdEventReporter.dispatchEvent("adsdk_consent_dialog_dismissed", extras)
    }

    fun trackShowDialog(context: Context, forceToShow: Boolean, willShow: Boolean) {
        val bundle = Bundle(extras)
        bundle.putBoolean("force_to_show", forceToShow)
        bundle.putBoolean("will_show", willShow)
        AdEventReporter.dispatchEvent("adsdk_consent_show_dialog", bundle)
    }

    fun isSubjectToGdpr(): Boolean {
        val context: Context = applicationContext ?: return false
        // Type 0 reads the AppLovin SDK. Any other type falls through to the remote config value.
        if (MediationSwitchPrefs.getMediationType(context) == 0) {
            if (!AppLovinSdk.getInstance(context).isInitialized) {
                // Only a warning: the configuration is still read and may not yet reflect consent.
                AdLog.warnWithTag(TAG, "Checking gdpr subject before consent initialized")
            }
            val config = AppLovinSdk.getInstance(context).configuration
            // A null configuration compares unequal to APPLIES, so the result is false.
            return config?.consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
        }
        // A geo consent value of 1 gives true; any other value gives false.
        return RemoteConfig.getGeoConsent() == 1
    }


    fun showDialog(activity: Activity, isPrivacyOptions: Boolean, callback: ShowCallback?) : Boolean {
        val gdprSubject = isSubjectToGdpr()
        AdLog.debug("OxAdSdk isShowDialog = " + ConsentManager2.getInstance(activity).isDialogShowing())

        // When the user is not a GDPR subject or a ConsentManager2 dialog is already up, it
        // returns false without a tracking event.
        if(gdprSubject && !ConsentManager2.getInstance(activity).isDialogShowing()) {
            //isPrivacyOptions为true，强制展示
            AdLog.debug("OxAdSdk isShowDialog == " + "")

            ConsentManager2.getInstance(activity).setCustomConsentFlag(isPrivacyOptions)
                AdLog.debug("OxAdSdk isShowDialog == " + "")
                ConsentManager2.getInstance(activity).setCustomConsentFlag(isPrivacyOptions)
                // For privacy options, the full consent dialog always opens and the result is
                // true. Otherwise the detail dialog opens only when needsCustomConsent is true,
                // and that value is returned.
                val willShow = if (isPrivacyOptions) {
                    ConsentManager2.getInstance(activity).showConsentDialog(activity) {
                        onDismissDialog(callback, activity)
                    }
                    true
                }else{
                    val needsCustomConsent = ConsentManager2.getInstance(activity).needsCustomConsent()
                    if (needsCustomConsent) {
                        ConsentManager2.getInstance(activity).showDetailDialog(activity) {
                            onDismissDialogFromShow(callback,activity)
                        }
                    }
                    needsCustomConsent
                }
                // Sent after the dialog is requested; willShow is the same value returned to the
                // caller.
                trackShowDialog(activity, isPrivacyOptions, willShow)
                return willShow
        }
        return false
    }

    private fun onDismissDialog(callback: ShowCallback?, activity: Activity) {
        callback?.onDismiss()
        trackDialogDismissed(activity)
    }

    private fun onDismissDialogFromShow(callback: ShowCallback?, activity: Activity) {
        callback?.onDismiss()
        trackDialogDismissed(activity)
    }

    companion object {
        private const val TAG = "MaxConsentManager"
    }
}
