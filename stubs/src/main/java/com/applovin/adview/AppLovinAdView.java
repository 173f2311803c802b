// Stand-in for the AppLovin SDK's older banner view: a rendered ad is displayed at once, and a tap
// on the view is a click on it.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAd ad;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(v -> {
            if (ad != null && clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
