// Stand-in for the Smaato SDK's start-up (no ad server): it keeps the publisher id it is started
// with and reports its own version; logged (tag Smaato).
package com.smaato.sdk.core;

import android.app.Application;
import android.util.Log;

public class SmaatoSdk {
    private static volatile String publisherId;

    public static void init(Application application, Config config, String publisherId) {
        SmaatoSdk.publisherId = publisherId;
        Log.i("Smaato", "init " + publisherId + " log " + config.logLevel);
    }

    public static boolean isSmaatoSdkInitialised() {
        return publisherId != null;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    /** The stand-in's own version. */
    public static String getVersion() {
        return "1.0.0";
    }
}
