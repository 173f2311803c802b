/*
 * Gives the ad code one shared reader that fetches int, string and double values by key from
 * RemoteConfig, so that a failing lookup never reaches the caller.
 */
package app.ads3;

import config.RemoteConfig;

/**
 * Wraps the remote config. Each getter logs any Throwable from the lookup, Errors included, and
 * returns the given default.
 */
public class AdConfigReader {
    public static volatile AdConfigReader instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static AdConfigReader getInstance() {
        if (instance == null) {
            synchronized (AdConfigReader.class) {
                if (instance == null) {
                    instance = new AdConfigReader();
                }
            }
        }
        return instance;
    }

    public int getInt(String adKey, int defaultValue) {
        // Seeded with the default, so a caught throwable leaves the caller's fallback as the
        // returned value.
        int appSrv = defaultValue;
        try {
            appSrv = RemoteConfig.getInt(adKey, defaultValue);
        } catch (Throwable e) {
            AdLog.error("Internal error in OxAdConfig:" + e);
        }
        return appSrv;
    }

    public String getString(String adKey, String defaultValue) {
        String appSrv = defaultValue;
        try {
            appSrv = RemoteConfig.getString(adKey, defaultValue);
        } catch (Throwable e) {
            AdLog.error("Internal error in OxAdConfig:" + e);
        }
        return appSrv;
    }

    public double getDouble(String adKey, double defaultValue) {
        double appSrv = defaultValue;
        try {
            appSrv = RemoteConfig.getDouble(adKey, defaultValue);
        } catch (Throwable e) {
            AdLog.error("Internal error in OxAdConfig:" + e);
        }
        return appSrv;
    }
}
