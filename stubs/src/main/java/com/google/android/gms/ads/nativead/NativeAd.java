// Stand-in for Google Mobile Ads' native ad: a test ad's assets.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A test ad of the stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Google";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
