// Stand-in for Google Mobile Ads' ad request to an adapter: the context, the server parameters the
// publisher set for the adapter, and whether it is a test request.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;
    private final boolean testRequest;

    public MediationAdConfiguration(Context context, Bundle serverParameters, boolean testRequest) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.testRequest = testRequest;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public boolean isTestRequest() {
        return testRequest;
    }
}
