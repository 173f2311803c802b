// Stand-in for Google Mobile Ads' load callback to an adapter: a loaded ad is handed over and GMA
// answers with the callback for its events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError error);
}
