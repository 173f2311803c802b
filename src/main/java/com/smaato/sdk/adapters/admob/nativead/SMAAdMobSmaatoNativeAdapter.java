/*
 * Serves GMA's native request for a Smaato ad. startRequest, from SMAAdMobAdapter, returns the ad
 * space id, and a null id ends the request here. Otherwise a new native ad is created, its
 * onDestroy is queued in DestroyActionsList, and the ad is loaded with GMA's callback.
 */
package com.smaato.sdk.adapters.admob.nativead;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;

/** The Smaato native adapter that GMA loads by class name. */
public class SMAAdMobSmaatoNativeAdapter extends SMAAdMobAdapter {
    @Override
    public void loadNativeAd(MediationNativeAdConfiguration configuration,
                             MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        String adSpaceId = startRequest(configuration, callback);
        if (adSpaceId != null) {
            SMAAdMobNativeAd ad = new SMAAdMobNativeAd();
            // Registered before loadAd, so the ad is released when DestroyActionsList.destroy
            // runs, even if loading has not finished.
            DestroyActionsList.add(ad::onDestroy);
            ad.loadAd(adSpaceId, false, callback);
        }
    }
}
