// Stand-in for the AppLovin SDK's settings: kept, and logged (tag AppLovinSdk).
package com.applovin.sdk;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    /**
     * This stub only logs it; the SDK keeps the muted state, which isMuted returns.
     */
    public void setMuted(boolean muted) {
        Log.i("AppLovinSdk", "muted " + muted);
    }

    public void setUserIdentifier(String userId) {
        Log.i("AppLovinSdk", "user " + userId);
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
        Log.i("AppLovinSdk", "extra " + key + "=" + value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
