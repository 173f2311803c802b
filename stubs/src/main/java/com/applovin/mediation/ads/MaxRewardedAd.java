// Stand-in for AppLovin MAX's MaxRewardedAd: only its type is used here.
package com.applovin.mediation.ads;

public class MaxRewardedAd {
}
