/*
 * Wraps android.util.Log behind the static enabled switch, so every method writes nothing until
 * enabled is set to true. Each message gets the mediation name that AdsManager reports as a
 * prefix. The WithTag variants put the tag in brackets before that prefix.
 */
package app.ads3;

import android.content.Context;
import android.util.Log;

import app.ads4.AdsManager;

/**
 * 广告日志输出
 */
public abstract class AdLog {

    /**
     * 是否允许 log 输出
     */
    public static boolean enabled;

    /**
     * Returns an empty prefix when AdsManager is not ready, has no app context, or reports a
     * network type other than 0 or 1. Type 0 gives "[Mediation: MAX], " and type 1 gives
     * "[Mediation: AdMob], ".
     */
    public static String getMediationPrefix() {
        if (!AdsManager.getInstance().isReady()) return "";
        Context ctx = AdsManager.getInstance().getAppContext();
        if (ctx == null) return "";
        int type = AdsManager.getInstance().getNetworkType(ctx);
        if (type == 0) return "[Mediation: MAX], ";
        if (type == 1) return "[Mediation: AdMob], ";
        return "";
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("OxAdSdk", getMediationPrefix() + msg);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d("OxAdSdk", "[" + tag + "] " + (getMediationPrefix() + msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("OxAdSdk", getMediationPrefix() + msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e("OxAdSdk", "[" + tag + "] " + (getMediationPrefix() + msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i("OxAdSdk", getMediationPrefix() + msg);
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            // Unlike the other methods, this one passes the caller's tag as the Android log tag
            // instead of OxAdSdk.
            Log.i(tag, "[" + tag + "] " + (getMediationPrefix() + msg));
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w("OxAdSdk", getMediationPrefix() + msg);
        }
    }

    public static void warnWithTag(String tag, String msg) {
        if (enabled) {
            Log.w("OxAdSdk", "[" + tag + "] " + (getMediationPrefix() + msg));
        }
    }
}
