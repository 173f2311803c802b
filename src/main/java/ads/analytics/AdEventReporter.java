/*
 * Builds the ad SDK's analytics events as Bundles and sends each one through dispatchEvent to
 * EventTracker.logEvent. The init reports go through logWithDeviceInfo, which copies the
 * parameters and adds the device model and Android release before dispatching. The error and
 * activity reports go straight to dispatchEvent. setUserProperty bypasses both paths and writes to
 * Firebase Analytics directly, using the app context that AdsManager holds; it does nothing while
 * that context is null.
 */
package ads.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads3.EventTracker;
import app.ads4.AdsManager;

/** The ad SDK's events, sent through the app's analytics adapter. */
public final class AdEventReporter {
    private AdEventReporter() {
    }

    /** The frequency setting of an event is the raw value as it is. */
    public static int getEventFrequency(int rawValue) {
        return rawValue;
    }

    public static void dispatchEvent(String name, Bundle params) {
        // A null params is replaced by an empty Bundle, so EventTracker gets a non-null Bundle
        // from every method here.
        EventTracker.logEvent(name, params == null ? new Bundle() : params);
    }

    /** Adds the device's model and Android version to the event. */
    public static void logWithDeviceInfo(String name, Bundle params) {
        // The caller's Bundle is copied rather than written to, so the two device keys never
        // appear in a Bundle the caller still holds.
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("device_model", Build.MODEL);
        event.putString("os_version", Build.VERSION.RELEASE);
        dispatchEvent(name, event);
    }

    public static void reportInitSdk(Context context, long duration, boolean webViewInstalled) {
        Bundle params = new Bundle();
        params.putLong("duration", duration);
        params.putBoolean("webview", webViewInstalled);
        logWithDeviceInfo("adsdk_init", params);
    }

    public static void reportInitPangleSdk(long duration, boolean webViewInstalled, String error) {
        Bundle params = new Bundle();
        params.putLong("duration", duration);
        params.putBoolean("webview", webViewInstalled);
        // The event name depends only on whether error is null: null sends adsdk_pangle_init
        // without error_msg, and any other value sends adsdk_pangle_init_failed with it.
        if (error != null) {
            params.putString("error_msg", error);
        }
        logWithDeviceInfo(error == null ? "adsdk_pangle_init" : "adsdk_pangle_init_failed", params);
    }

    public static void reportUserValueError(String order, String function, String message) {
        Bundle params = new Bundle();
        params.putString("order", order);
        params.putString("function", function);
        params.putString("error_msg", message);
        dispatchEvent("adsdk_user_value_error", params);
    }

    public static void reportActivityRecord(String activity, String state) {
        Bundle params = new Bundle();
        params.putString("activity", activity);
        params.putString("state", state);
        dispatchEvent("adsdk_activity_record", params);
    }

    public static void reportInstallDayError(String message) {
        Bundle params = new Bundle();
        params.putString("error_msg", message);
        dispatchEvent("adsdk_install_day_error", params);
    }

    public static void setUserProperty(String name, String value) {
        Context context = AdsManager.getInstance().getAppContext();
        if (context != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
        }
    }
}
