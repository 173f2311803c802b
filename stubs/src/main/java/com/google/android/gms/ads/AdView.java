// Stand-in for Google Mobile Ads' banner view (no ad server; see AdUnits): a filled banner records
// its impression; a tap on the view is a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() { };

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> adListener.onAdClicked());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = AdUnits.loadError(adUnitId);
            if (error == null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
