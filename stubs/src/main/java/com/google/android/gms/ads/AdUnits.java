// Part of the Google Mobile Ads stand-in (no ad server): a well-formed ad unit id
// (ca-app-pub-<digits>/<digits>) fills and any other is an invalid request; a shown full-screen ad
// reports its showing and impression, and after five seconds ends and closes.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdUnits {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdUnits() {
    }

    /** Null when a request for the ad unit fills. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return null;
        }
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads");
    }

    /** Hands the callback the ad, or the error when the ad unit does not fill, on the main thread. */
    public static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> loadCallback) {
        main.post(() -> {
            LoadAdError error = loadError(adUnitId);
            if (error == null) {
                loadCallback.onAdLoaded(ad);
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public static void showFullScreen(FullScreenContentCallback callback, Runnable atEnd) {
        main.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        main.postDelayed(() -> {
            atEnd.run();
            callback.onAdDismissedFullScreenContent();
        }, 5000);
    }
}
