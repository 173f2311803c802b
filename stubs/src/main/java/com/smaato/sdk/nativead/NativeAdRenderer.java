// Stand-in for the Smaato SDK's native ad renderer: its assets, and the views it watches: the ad's
// impression when its view is registered, a click when a registered view is tapped.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAdRenderer {
    private final NativeAd ad;
    private final NativeAd.Listener listener;
    private final NativeAdAssets assets;

    NativeAdRenderer(NativeAd ad, NativeAd.Listener listener, NativeAdAssets assets) {
        this.ad = ad;
        this.listener = listener;
        this.assets = assets;
    }

    public NativeAdAssets getAssets() {
        return assets;
    }

    public void registerForImpression(View view) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdImpressed(ad));
    }

    public void registerForClicks(List<View> views) {
        for (View view : views) {
            view.setOnClickListener(v -> listener.onAdClicked(ad));
        }
    }
}
