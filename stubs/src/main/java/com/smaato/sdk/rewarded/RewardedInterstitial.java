// Stand-in for the Smaato SDK's rewarded ads (no ad server): an ad space id of digits fills on the
// main thread, any other fails as an invalid request.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitial {
    public static void loadAd(String adSpaceId, EventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSpaceId != null && adSpaceId.matches("\\d+")) {
                listener.onAdLoaded(new RewardedInterstitialAd(listener));
            } else {
                listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.INVALID_REQUEST));
            }
        });
    }
}
