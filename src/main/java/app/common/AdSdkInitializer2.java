package app.common;

import android.app.Activity;
import android.util.Log;

/** Hears when the remote config has been fetched; the ad SDK starts from here. */
public class AdSdkInitializer2 {
    private final Activity activity;

    public AdSdkInitializer2(Activity activity) {
        this.activity = activity;
    }

    public void onRemoteConfigFetched() {
        Log.i("AdSdkInitializer2", "remote config fetched for " + activity.getLocalClassName());
    }
}
