/*
 * Thin wrappers that create AppLovin rewarded (incentivized) and interstitial ads, MAX app-open
 * ads and banner holders, so callers get ad objects through an instance instead of static SDK
 * calls. Each method passes its arguments straight to the SDK factory, constructor or
 * AppLovinBannerHolder.create and returns what it gives.
 */
package app.ads3;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdSize;

public class AdFactory {
  public AppLovinIncentivizedInterstitial createIncentivized(AppLovinSdk sdk) {
    return AppLovinIncentivizedInterstitial.create(sdk);
  }

  public AppLovinIncentivizedInterstitial createIncentivizedForZone(String zoneId, AppLovinSdk sdk) {
    return AppLovinIncentivizedInterstitial.create(zoneId, sdk);
  }

  public AppLovinInterstitialAdDialog createInterstitial(AppLovinSdk sdk, Context context) {
    return AppLovinInterstitialAd.create(sdk, context);
  }

  public MaxAppOpenAd createAppOpenAd(String adUnitId) {
    return new MaxAppOpenAd(adUnitId);
  }

  /**
   * Takes both an AppLovin size and a Google AdSize, and both go unchanged to
   * AppLovinBannerHolder.create.
   */
  public AppLovinBannerHolder createAdView(AppLovinSdk sdk, AppLovinAdSize appLovinAdSize, AdSize adSize, Context context) {
    return AppLovinBannerHolder.create(sdk, appLovinAdSize, adSize, context);
  }
}
