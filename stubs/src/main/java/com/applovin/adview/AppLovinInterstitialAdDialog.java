// Stand-in for the AppLovin SDK's older interstitial dialog.
package com.applovin.adview;

public interface AppLovinInterstitialAdDialog {
}
