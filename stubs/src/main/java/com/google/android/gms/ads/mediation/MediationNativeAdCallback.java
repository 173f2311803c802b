// Stand-in for Google Mobile Ads' native event callback.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
}
