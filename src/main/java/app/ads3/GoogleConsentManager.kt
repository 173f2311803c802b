/*
 * Runs the User Messaging Platform consent flow and reports each stage as an analytics event
 * tagged with platform "google". requestConsent must come first: it fetches ConsentInformation for
 * the activity, refreshes it, and answers the ConsentCallback with whether a consent form is
 * available, treated as GDPR applying, or with false on error. showPrivacyOptions later reads the
 * stored ConsentInformation to choose between the privacy options form and the required consent
 * form. Its isShowing flag refuses overlapping requests. When a form closes, onConsentFormResult
 * clears the flag, notifies the ShowCallback and reports the resulting consent status.
 */
package app.ads3

import ads.analytics.AdEventReporter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import consent.ConsentCallback
import consent.ShowCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class GoogleConsentManager {
    /**
     * Set when a form is launched and cleared in onConsentFormResult, so showPrivacyOptions
     * returns false while a form is open.
     */
    private var isShowing:Boolean = false
    /**
     * Null until requestConsent runs; while null, the availability checks below count as no form
     * available.
     */
    var consentInformation: ConsentInformation? = null;
    /**
     * Base event parameters. Every tracker except trackInit copies this into a new Bundle, so keys
     * added for one event do not leak into later ones.
     */
    val extras = Bundle().apply {
        putString("platform", "google")
    }

    fun initialize(context: Context) {

    }

    fun requestConsent(activity: Activity, callback: ConsentCallback?) {
        trackInit(activity)
        val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()
        // Stored so showPrivacyOptions and onConsentFormResult can read availability and status
        // after this request finishes.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        this.consentInformation?.requestConsentInfoUpdate(
                activity,
                params,
                ConsentInformation.OnConsentInfoUpdateSuccessListener {
                    onConsentInfoUpdated(callback, activity)
                },
                ConsentInformation.OnConsentInfoUpdateFailureListener { formError -> onConsentInfoError(callback, activity, formError) })
    }

    private fun trackInit(context: Context) {
        AdEventReporter.dispatchEvent("adsdk_consent_init", extras)
    }

    private fun trackConsentError(context: Context, errMsg: String?) {
        // Copied so error_msg stays out of extras; a null message just leaves the key off.
        val bundle = Bundle(extras)
        if (errMsg != null) {
            bundle.putString("error_msg", errMsg)
        }
        AdEventReporter.dispatchEvent("adsdk_consent_error", bundle)
    }

    private fun trackDialogDismissed(context: Context, consentStatus: Int?) {
        val bundle = Bundle(extras)
        if (consentStatus != null) {
            bundle.putInt("sdk_ump_consent_status", consentStatus)
        }
        AdEventReporter.dispatchEvent("adsdk_consent_dialog_dismissed", bundle)
    }

    private fun trackInitFinished(context: Context, subjectToGdpr: Boolean) {
        val bundle = Bundle(extras)
        bundle.putBoolean("subject_to_gdpr", subjectToGdpr)
        AdEventReporter.dispatchEvent("adsdk_consent_init_finish", bundle)
    }

    private fun trackShowDialog(context: Context, forceToShow: Boolean, willShow: Boolean) {
        val bundle = Bundle(extras)
        bundle.putBoolean("force_to_show", forceToShow)
        bundle.putBoolean("will_show", willShow)
        AdEventReporter.dispatchEvent("adsdk_consent_show_dialog", bundle)
    }

    private fun onConsentInfoError(callback: ConsentCallback?, activity: Activity, e: FormError) {
        // A failed update is reported to the caller as not subject to GDPR.
        callback?.onResult(false)
        AdLog.errorWithTag(TAG, "Request consent error:${e.message}")
        trackConsentError(activity, e.message)
    }

    fun setShowing(show: Boolean) {
        isShowing = show
    }

    private fun onConsentInfoUpdated(callback: ConsentCallback?, activity: Activity) {
        // Form availability stands in for GDPR applicability; missing info counts as false.
        var subjectToGdpr: Boolean = consentInformation?.isConsentFormAvailable ?: false
        callback?.onResult(subjectToGdpr)
        AdLog.debugWithTag(TAG, "Consent check result, isSubjectToGDPR:$subjectToGdpr")
        trackInitFinished(activity, subjectToGdpr)
    }

    /**
     * @param forceToShow Whether to open the privacy options form regardless of consent status,
     * otherwise the consent form is only shown if consent is required
     */
    fun showPrivacyOptions(activity: Activity, forceToShow: Boolean, callback: ShowCallback?) :Boolean {
        if (isShowing) {
            return false
        }
        var willShowDialog = false
        if (forceToShow) {
            // The form launches in a main-thread coroutine, and isShowing is only set once that
            // coroutine runs. The returned flag reflects form availability, not whether the form
            // actually opened.
            MainScope().launch {
                setShowing(true)
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError -> onConsentFormResult(callback, activity, formError) }
            }
            willShowDialog = consentInformation?.isConsentFormAvailable ?: false
        } else {
            // Shows only when a form exists and the status is REQUIRED. For example, an OBTAINED
            // status gives false: nothing is launched, and only the tracking event is sent.
            val availableAndRequired: Boolean = ((consentInformation?.isConsentFormAvailable ?: false) && consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
            if (availableAndRequired) {
                willShowDialog = true
                // Here the flag is set before the launch, so a second call made right away is
                // already refused.
                setShowing(true)
                MainScope().launch { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError -> onConsentFormResult(callback, activity, formError) } }
            }
        }
        trackShowDialog(activity, forceToShow, willShowDialog)
        return willShowDialog
    }

    /**
     * Runs when either form closes. It clears isShowing so a later showPrivacyOptions can open a
     * form again, then reports the current consent status.
     */
    private fun onConsentFormResult(callback: ShowCallback?, activity: Activity, formError: FormError?) {
        if (consentInformation != null) {
            AdLog.debugWithTag(TAG, "On consent result, status:${consentInformation?.consentStatus?.toString()}")
        }
        callback?.onDismiss()
        setShowing(false)
        // The status is read after the form closes, so it reflects the user's choice. A null
        // status leaves the key out of the dismissal event.
        onConsentDialogDismissed(activity, consentInformation?.consentStatus)
    }

    private fun onConsentDialogDismissed(context: Context, statusUmpStatus: Int?) {
        trackDialogDismissed(context, statusUmpStatus)
    }

    companion object {
        private const val TAG = "GoogleConsentManager"
    }
}
