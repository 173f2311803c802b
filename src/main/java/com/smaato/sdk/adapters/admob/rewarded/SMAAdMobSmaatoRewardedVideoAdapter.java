package com.smaato.sdk.adapters.admob.rewarded;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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
        if (isNotInitialised(configuration)) {
            initialiseSdk(configuration, (Application) configuration.getContext().getApplicationContext());
        }
        String adSpaceId = extractAdspaceId(configuration);
        if (TextUtils.isEmpty(adSpaceId)) {
            callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adSpaceId", "com.smaato.android.sdk"));
            return;
        }
        SMAAdMobRewardedVideoAd ad = new SMAAdMobRewardedVideoAd();
        DestroyActionsList.add(ad::onDestroy);
        ad.loadAd(adSpaceId, callback);
    }
}
