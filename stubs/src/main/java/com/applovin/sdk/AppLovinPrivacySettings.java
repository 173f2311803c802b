// Stand-in for the AppLovin SDK's privacy settings: logged (tag AppLovinSdk).
package com.applovin.sdk;

import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent) {
        Log.i("AppLovinSdk", "user consent " + consent);
    }
}
