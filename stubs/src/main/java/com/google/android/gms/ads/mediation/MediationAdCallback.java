// Stand-in for Google Mobile Ads' ad event callback to an adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
