// Stand-in for the game's native bridge (JNI into the Cocos2d-x game): it records what the game is
// told, in order, and answers the game's questions from what it was told. The game's removed-ads
// purchase is unpaid here; only code among the tests sets adsRemoved.
package com.teltano.sugar;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sugar {
    public static final List<String> told = new CopyOnWriteArrayList<>();
    static boolean adsRemoved = false;
    private static boolean inLoadingScreen = true;
    private static String installReferrer;

    private Sugar() {
    }

    private static void tell(String what) {
        Log.i("Sugar", what);
        told.add(what);
    }

    public static void trackFirebaseToken(String token) { tell("trackFirebaseToken " + token); }
    public static void onIapRestoreFinish() { tell("onIapRestoreFinish"); }
    public static void onPayResult(String pdtId, boolean succ, int status, String errMsg) { tell("onPayResult " + pdtId + " " + succ + " " + status + " " + errMsg); }
    public static void trackFirebaseAnalyticsId() { tell("trackFirebaseAnalyticsId"); }
    public static void initThinkingUserProperties() { tell("initThinkingUserProperties"); }
    public static void onImagePicked(String path, int err) { tell("onImagePicked " + path + " " + err); }
    public static void openUrl(String url) { tell("openUrl " + url); }
    public static void onFacebookSignInRsp(String name, String accountId, String email, String status) { tell("onFacebookSignInRsp " + name + " " + accountId + " " + email + " " + status); }
    public static void onFacebookAvatarRsp(String avatar) { tell("onFacebookAvatarRsp " + avatar); }
    public static void onImageSaved(int result) { tell("onImageSaved " + result); }

    /** The game leaves its loading screen once it has the remote config. */
    public static void onFirebaseRemoteConfigFetched() {
        tell("onFirebaseRemoteConfigFetched");
        inLoadingScreen = false;
    }

    public static void reportInstallReferrer(String json) {
        tell("reportInstallReferrer " + json);
        installReferrer = json;
    }

    public static boolean isInstallReferrerReported() { return installReferrer != null; }
    public static boolean isInLoadingScreen() { return inLoadingScreen; }
    public static boolean isAdEnabled() { return !adsRemoved; }
    public static boolean canShowOpenAd() { return isAdEnabled(); }
}
