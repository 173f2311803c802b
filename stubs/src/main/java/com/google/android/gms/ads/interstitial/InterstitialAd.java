// Stand-in for Google Mobile Ads' interstitial ad (no ad server; see AdUnits).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdUnits;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        AdUnits.load(adUnitId, new InterstitialAd(), loadCallback);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // This stub shows the ad again on each call; GMA shows an interstitial only once.
        AdUnits.showFullScreen(callback, () -> { });
    }
}
