// Stand-in for Google Mobile Ads' start-up (no ad server): initialization completes on the main
// thread with the SDK itself ready; what it is told goes to the log (tag Ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static boolean mediationAdapterInitialization = true;
    private static volatile InitializationStatus status;

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitialization = false;
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("Ads", "MobileAds initialized, mediation adapters " + (mediationAdapterInitialization ? "started" : "not started"));
        new Handler(Looper.getMainLooper()).post(() -> {
            AdapterStatus ready = new AdapterStatus(AdapterStatus.State.READY, "", 0);
            // This stub lists only the SDK's own entry; GMA adds one entry for each mediation
            // adapter.
            status = () -> Collections.singletonMap("com.google.android.gms.ads.MobileAds", ready);
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    /** Null before the first initialization completes. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 2, 0);
    }

    public static void setAppMuted(boolean muted) {
        Log.i("Ads", "app muted " + muted);
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        // This stub never calls the listener; GMA calls it when the inspector closes.
        Log.i("Ads", "ad inspector opened");
    }
}
