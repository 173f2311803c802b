// Stand-in for Amazon Publisher Services' registration: the app id and the settings it is given,
// logged (tag APS).
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    private static volatile String appId;

    public static void getInstance(String id, Context context) {
        appId = id;
        Log.i("APS", "registered " + id);
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.i("APS", "MRAID versions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.i("APS", "MRAID policy " + policy);
    }

    public static void enableLogging(boolean enabled) {
        Log.i("APS", "logging " + enabled);
    }

    public static void enableTesting(boolean enabled) {
        Log.i("APS", "testing " + enabled);
    }
}
