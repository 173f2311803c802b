package app.common;

import android.app.Activity;
import android.util.Log;

import app.ads4.AdsManager;
import app.ads4.InitializationListener;

/**
 * Starts the ad SDK once the remote config has been fetched, on the platform that
 * MediationSwitchPrefs keeps, then applies the fetched values.
 */
public class AdSdkInitializer2 implements InitializationListener {
    private final Activity activity;

    public AdSdkInitializer2(Activity activity) {
        this.activity = activity;
    }

    public void onRemoteConfigFetched() {
        AdsManager ads = AdsManager.getInstance();
        if (ads.getAdapter() == null) {
            ads.setAdapter(new FirebaseAnalyticsAdapter(activity));
        }
        ads.setCallback(activity, this);
        ads.reset();
    }

    @Override
    public void onInitializationComplete() {
        Log.i("AdSdkInitializer2", "ad SDK ready");
    }
}
