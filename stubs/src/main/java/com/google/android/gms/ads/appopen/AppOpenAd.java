// Stand-in for Google Mobile Ads' app-open ad (no ad server): a request for a well-formed ad unit
// id (ca-app-pub-<digits>/<digits>) fills, any other fails as an invalid request. A shown ad
// reports its showing and impression and closes itself after five seconds.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        Log.i("Ads", "app open ad request " + adUnitId);
        main.post(() -> {
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loadCallback.onAdLoaded(new AppOpenAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (shown) {
            main.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The ad has already been shown.", "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        main.post(() -> {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        });
        main.postDelayed(cb::onAdDismissedFullScreenContent, 5000);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
