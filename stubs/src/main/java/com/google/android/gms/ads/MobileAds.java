// Stand-in for Google Mobile Ads' start-up: no ad server is reached; it only records that the SDK
// was started, and whether mediation adapters are to be started with it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static boolean mediationAdapterInitialization = true;

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitialization = false;
    }

    public static void initialize(Context context) {
        Log.i("Ads", "MobileAds initialized, mediation adapters " + (mediationAdapterInitialization ? "started" : "not started"));
    }
}
