// Stand-in for Google Mobile Ads' app-open ad (no ad server; see AdUnits): an ad shows once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdUnits;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        Log.i("Ads", "app open ad request " + adUnitId);
        AdUnits.load(adUnitId, new AppOpenAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        // With no callback set, this stub does not show the ad; GMA shows it and reports no
        // events.
        if (cb == null) {
            return;
        }
        if (shown) {
            main.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The ad has already been shown.", "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        AdUnits.showFullScreen(cb, () -> { });
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
