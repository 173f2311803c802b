/*
 * Only setGdprConsent, setCallback, isReady, showAd and setDataOptOut must be implemented.
 * initWithKey and setLogLevel do nothing by default, and getSdkVersion returns SDK_VERSION.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;

import app.ads4.InitializationListener;

/** An ad platform that AdsManager forwards to. */
public interface AdSdk {
    /**
     * Returned by getSdkVersion unless an implementation overrides it.
     */
    String SDK_VERSION = "OxAdSdk 1.0.0";

    void setGdprConsent(Context context, boolean consent);

    default void initWithKey(Context context, String key) {
    }

    default void setLogLevel(Context context, int level) {
    }

    void setCallback(Context context, InitializationListener listener);

    boolean isReady();

    void showAd(Activity activity);

    void setDataOptOut(boolean optOut, Context context);

    default String getSdkVersion() {
        return SDK_VERSION;
    }
}
