// Stand-in for the Smaato SDK's mediation settings of full-screen ads: logged (tag Smaato).
package com.smaato.sdk.interstitial;

import android.util.Log;

public class InterstitialBase {
    public static void setMediationNetworkSDKVersion(String version) {
        Log.d("Smaato", "mediation SDK version " + version);
    }

    public static void setMediationNetworkName(String name) {
        Log.d("Smaato", "mediation network " + name);
    }

    public static void setMediationAdapterVersion(String version) {
        Log.d("Smaato", "mediation adapter version " + version);
    }

    public static void setMediation(boolean mediation) {
        Log.d("Smaato", "mediation " + mediation);
    }
}
