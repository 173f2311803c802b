// Stand-in for Google Mobile Ads' banner request to an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

/**
 * Keeps only the banner size it is built with.
 */
public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, boolean testRequest, AdSize adSize) {
        super(context, serverParameters, testRequest);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
