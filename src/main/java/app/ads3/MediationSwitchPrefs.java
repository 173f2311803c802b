/*
 * Stores the chosen mediation type as an int in private shared preferences. When nothing has been
 * saved, it falls back to the AdsManager platform type.
 */
package app.ads3;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads4.AdsManager;

public abstract class MediationSwitchPrefs {

    public static int getMediationType(Context context) {
        // The default is read from AdsManager on every call, so until setMediationType runs the
        // result follows whatever platform type is current.
        return getPrefInt(context, kMediationType, AdsManager.getInstance().getPlatformType());
    }

    public static void setMediationType(Context context, int value) {
        putPrefInt(context, kMediationType, value);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply writes to disk in the background, but the in-memory preferences already return the
        // new value to a following getMediationType.
        editor.apply();
    }

    // ===== 常量 =====
    private static final String PREFS_NAME = "PrilaRen_switchMediation";
    private static final String kMediationType = "mediationTypeKey";
}
