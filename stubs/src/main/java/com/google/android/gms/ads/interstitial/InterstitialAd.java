// Stand-in for Google Mobile Ads' interstitial ad (no ad server): a request for a well-formed ad
// unit id fills, any other fails as an invalid request. A shown ad reports its showing and
// impression and closes itself after five seconds.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        main.post(() -> {
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads"));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        main.post(() -> {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        });
        main.postDelayed(cb::onAdDismissedFullScreenContent, 5000);
    }
}
