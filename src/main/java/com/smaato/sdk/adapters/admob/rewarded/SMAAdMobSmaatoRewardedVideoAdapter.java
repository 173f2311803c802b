/*
 * Serves GMA's rewarded request for a Smaato video. startRequest, from SMAAdMobAdapter, returns
 * the ad space id, and a null id ends the request here. Otherwise a new rewarded video ad is
 * created, its onDestroy is queued in DestroyActionsList, and the ad is loaded with GMA's
 * callback.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;

/** The Smaato rewarded video adapter that GMA loads by class name. */
public class SMAAdMobSmaatoRewardedVideoAdapter extends SMAAdMobAdapter {
    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        String adSpaceId = startRequest(configuration, callback);
        if (adSpaceId != null) {
            SMAAdMobRewardedVideoAd ad = new SMAAdMobRewardedVideoAd();
            // Registered before loadAd, so the ad is released when DestroyActionsList.destroy
            // runs, even if loading has not finished.
            DestroyActionsList.add(ad::onDestroy);
            ad.loadAd(adSpaceId, callback);
        }
    }
}
