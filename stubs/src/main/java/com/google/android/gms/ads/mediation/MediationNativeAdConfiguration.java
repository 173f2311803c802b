// Stand-in for Google Mobile Ads' native request to an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, Bundle serverParameters, boolean testRequest) {
        super(context, serverParameters, testRequest);
    }
}
