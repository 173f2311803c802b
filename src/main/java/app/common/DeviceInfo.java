/*
 * Keeps the push token in a volatile field, so a token set on one thread is seen by all others. It
 * reads the Android id through the engine's context.
 */
package app.common;

import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceInfo {
    private static volatile String pushToken;

    public static void setPushToken(String token) {
        pushToken = token;
    }

    /** The device's Android id. */
    public static String getDeviceId() {
        return Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
