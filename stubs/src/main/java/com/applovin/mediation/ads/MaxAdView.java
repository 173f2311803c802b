// Stand-in for AppLovin MAX's MaxAdView: only its type is used here.
package com.applovin.mediation.ads;

public class MaxAdView {
}
