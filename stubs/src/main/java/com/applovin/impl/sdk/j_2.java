// Stand-in for the AppLovin SDK's internal core, which the SDK keeps in its private coreSdk field:
// D() is its ad cache setting, which a(false) turns off.
package com.applovin.impl.sdk;

import android.util.Log;

public class j_2 {
    private final CacheSetting cacheSetting = new CacheSetting();

    public CacheSetting D() {
        return cacheSetting;
    }

    public static class CacheSetting {
        public void a(boolean enabled) {
            Log.i("AppLovinSdk", "ad cache " + (enabled ? "on" : "off"));
        }
    }
}
