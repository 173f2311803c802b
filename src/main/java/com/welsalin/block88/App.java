/*
 * When the process starts, creates the app-open ad with the AdMob unit id from resources.
 */
package com.welsalin.block88;

import android.app.Application;

import com.teltano.ad.AdMobAppOpenAd;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AdMobAppOpenAd(this, getString(R.string.admob_app_open_id));
    }
}
