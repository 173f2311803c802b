// Stand-in for the Smaato SDK's native ads (no ad server): an ad space id of digits fills with a
// test ad on the main thread, any other fails as an invalid request.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.lifecycle.LifecycleAdapter;

public class NativeAd {
    private NativeAd() {
    }

    public static void loadAd(LifecycleAdapter lifecycle, NativeAdRequest request, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (lifecycle.isDestroyed()) {
                return;
            }
            NativeAd ad = new NativeAd();
            if (request.adSpaceId != null && request.adSpaceId.matches("\\d+")) {
                NativeAdAssets assets = new NativeAdAssets("Test ad " + request.adSpaceId, "A test ad of the stand-in", "Install", "Smaato", 4.0);
                listener.onAdLoaded(ad, new NativeAdRenderer(ad, listener, assets));
            } else {
                listener.onAdFailedToLoad(ad, NativeAdError.INVALID_REQUEST);
            }
        });
    }

    public interface Listener {
        void onAdLoaded(NativeAd ad, NativeAdRenderer renderer);

        void onAdFailedToLoad(NativeAd ad, NativeAdError error);

        void onAdImpressed(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onTtlExpired(NativeAd ad);
    }
}
