// Stand-in for the AppLovin SDK (no ad server): one SDK per app; initialization completes on the
// main thread with a configuration whose consent geography is GDPR for a device set to a country
// of the European Economic Area or the UK, else OTHER. What it is told goes to the log (tag
// AppLovinSdk).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.sdk.j_2;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final Object coreSdk = new j_2();
    private volatile AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize " + config);
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration(AppLovinSdkConfiguration.inGdprRegion());
            listener.onSdkInitialized(configuration);
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
