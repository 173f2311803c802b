/*
 * Keeps one AdMob app-open ad ready for the whole app and shows it when the app returns to the
 * foreground. Process lifecycle events drive it: start fetches an ad if none is valid, and resume
 * shows one if the app was stopped long enough. The shared fields appOpenAd, lastLoadTime and
 * isLoading gate every load and show. A main-looper handler replays failed loads as delayed
 * message 1. Dismissing an ad, or failing to show it, drops it and fetches the next one.
 */
package com.teltano.ad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.teltano.stats.Stats;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

public class AdMobAppOpenAd implements LifecycleObserver {
    private final Application application;
    private final String adUnitId;
    private AppOpenAd appOpenAd = null;
    private long lastLoadTime = 0;
    private long lastStopTime = 0;
    private boolean isLoading = false;
    /**
     * Cleared the first time a load finishes while the loading screen is up, so that immediate
     * show happens at most once per instance.
     */
    private boolean showOnLoadingScreen = true;
    private Handler handler;
    private int failedLoadCount = 0;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            log("onAdLoaded");
            isLoading = false;
            failedLoadCount = 0;
            appOpenAd = ad;
            lastLoadTime = System.currentTimeMillis();
            if (showOnLoadingScreen && Sugar.isInLoadingScreen()) {
                showOnLoadingScreen = false;
                showAd();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("onAdFailedToLoad:" + loadAdError);
            isLoading = false;
            // Post-increment compares before counting: the first failure gives a count of 1 and a
            // 10 s retry, the second 20 s, the third 30 s. A fourth failure finds 3, which is not
            // less than 3, so no retry is sent. A success resets the count to 0.
            if (failedLoadCount++ < 3)
                handler.sendEmptyMessageDelayed(1, 10 * 1000 * failedLoadCount);
        }
    };

    public AdMobAppOpenAd(Application app, String adUnitId) {
        application = app;
        this.adUnitId = adUnitId;
        // Message 1 is the only retry trigger; loadAd removes any pending one before it sends a
        // new request.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) {
                loadAd();
                return true;
            }
            return false;
        });

        // Observing ProcessLifecycleOwner means the start, resume and stop callbacks describe the
        // app as a whole, not a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.disableMediationAdapterInitialization(application);
        MobileAds.initialize(app);
    }

    static void log(String msg) {
        debugLog(msg);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        debugLog("onResume");
        if (shouldShowOnResume()) {
            showAd();
            Stats.onEvent("Ad_open_request");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        debugLog("onStart");
        // ON_START arrives before ON_RESUME, so the fetch begins here and onResume can only show
        // an ad that has already loaded.
        if (!hasValidAd()) {
            loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        debugLog("onStop");
        lastStopTime = System.currentTimeMillis();
    }

    private boolean hasValidAd() {
        return appOpenAd != null && !isAdExpired();
    }

    private boolean isAdExpired() {
        // Four hours is 14,400,000 ms. lastLoadTime changes only in onAdLoaded, so this measures
        // the age of the current ad.
        return System.currentTimeMillis() - lastLoadTime >= 4L * 60 * 60 * 1000;
    }

    private void showAd() {
        SugarActivity activity = SugarActivity.instance;
        if (activity == null) return;
        if (!hasValidAd()) return;
        if (!Sugar.canShowOpenAd()) return;
        debugLog("Will show ad");
        appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.show(activity);
        Stats.onEvent("Ad_open_show");
    }

    private void loadAd() {
        debugLog("fetch ad");
        if (!Sugar.isAdEnabled()) {
            debugLog("user paid remove ad, ignore");
            return;
        }
        if (hasValidAd()) {
            debugLog("already have an ad, ignore");
            return;
        }
        if (isLoading) {
            debugLog("Still in loading, ignore");
            return;
        }
        // Set before the request so that onStart, a retry or a dismissal cannot start a second
        // load at the same time. Both load callbacks clear it.
        isLoading = true;
        handler.removeMessages(1);
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitId, request
                , AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean shouldShowOnResume() {
        // lastStopTime starts at 0, so the first resume passes this check. A resume less than 3 s
        // after a stop shows nothing.
        if (System.currentTimeMillis() - lastStopTime < 3000) return false;
        SugarActivity activity = SugarActivity.instance;
        if (activity != null && activity.isInForeground()) return Sugar.canShowOpenAd();
        return false;
    }

    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");
            // The spent ad must be cleared first, because otherwise hasValidAd stays true and
            // loadAd returns without fetching.
            appOpenAd = null;
            loadAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            log("onAdFailedToShowFullScreenContent:" + adError);
            // The ad that failed is dropped and a new one fetched, as after a dismissal.
            appOpenAd = null;
            loadAd();
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");
            Stats.onEvent("Ad_open_showing");
        }
    };

    // Logging is disabled; messages are discarded.
    private static void debugLog(String msg) {
    }
}
