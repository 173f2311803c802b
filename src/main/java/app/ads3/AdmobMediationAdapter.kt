/*
 * Entry point for GMA mediation: GMA calls initialize, then one load method per ad request. Each
 * load method builds a new format adapter around that request's configuration and load callback
 * and starts it, so the format adapter, not this class, reports success or failure to the
 * callback. No state is kept between requests, and each request gets its own adapter object.
 */
package app.ads3

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * The AdMob adapter that GMA loads by class name: each format's request goes to its Admob*Adapter.
 */
class AdmobMediationAdapter : Adapter() {
    /**
     * The adapter's own version, fixed at 1.0.0, unlike getSDKVersionInfo, which reports the
     * Google Mobile Ads SDK version found at run time.
     */
    override fun getVersionInfo(): VersionInfo = VersionInfo(1, 0, 0)

    override fun getSDKVersionInfo(): VersionInfo = MobileAds.getVersion()

    /**
     * Reports success at once without reading the context or the configurations, so GMA may send
     * load requests right away; any per-network set-up has to happen inside the format adapters.
     */
    override fun initialize(context: Context, callback: InitializationCompleteCallback, configurations: List<MediationConfiguration>) {
        callback.onInitializationSucceeded()
    }

    /**
     * The banner adapter is started with loadBannerAd; the interstitial, native and rewarded
     * adapters are started with loadAd.
     */
    override fun loadBannerAd(configuration: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        AdmobBannerAdapter(configuration, callback).loadBannerAd()
    }

    override fun loadInterstitialAd(configuration: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        AdmobInterstitialAdapter(configuration, callback).loadAd()
    }

    override fun loadNativeAd(configuration: MediationNativeAdConfiguration, callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>) {
        AdmobNativeAdapter(configuration, callback).loadAd()
    }

    override fun loadRewardedAd(configuration: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        AdmobRewardedAdapter(configuration, callback).loadAd()
    }
}
