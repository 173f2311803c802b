// Stand-in for Google Mobile Ads' banner event callback.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
