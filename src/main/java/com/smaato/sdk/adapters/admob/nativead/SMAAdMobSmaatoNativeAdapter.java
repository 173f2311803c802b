package com.smaato.sdk.adapters.admob.nativead;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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
        if (isNotInitialised(configuration)) {
            initialiseSdk(configuration, (Application) configuration.getContext().getApplicationContext());
        }
        String adSpaceId = extractAdspaceId(configuration);
        if (TextUtils.isEmpty(adSpaceId)) {
            callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adSpaceId", "com.smaato.android.sdk"));
            return;
        }
        SMAAdMobNativeAd ad = new SMAAdMobNativeAd();
        DestroyActionsList.add(ad::onDestroy);
        ad.loadAd(adSpaceId, false, callback);
    }
}
