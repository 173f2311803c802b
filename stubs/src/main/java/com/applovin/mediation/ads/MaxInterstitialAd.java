// Stand-in for AppLovin MAX's MaxInterstitialAd: only its type is used here.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
}
