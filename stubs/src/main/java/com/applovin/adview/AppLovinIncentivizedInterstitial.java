// Stand-in for the AppLovin SDK's older rewarded interstitial: its zone.
package com.applovin.adview;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public String getZoneId() {
        return zoneId;
    }
}
