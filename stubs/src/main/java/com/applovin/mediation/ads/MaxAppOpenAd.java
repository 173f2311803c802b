// Stand-in for AppLovin MAX's app-open ad: its ad unit.
package com.applovin.mediation.ads;

public class MaxAppOpenAd {
    private final String adUnitId;

    public MaxAppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
