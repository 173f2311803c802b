// Stand-in for the Smaato SDK's loaded rewarded ad: shown once, it starts, rewards when it has
// played for five seconds, and closes.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitialAd {
    private final EventListener listener;
    private volatile boolean shown;

    RewardedInterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return !shown;
    }

    public void showAd() {
        shown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onAdStarted(this));
        main.postDelayed(() -> {
            listener.onAdReward(this);
            listener.onAdClosed(this);
        }, 5000);
    }
}
