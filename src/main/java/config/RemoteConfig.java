package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's settings in the remote config that the game fetched. A key that is missing, or a
 * remote config that is not there, gives the default.
 */
public final class RemoteConfig {
    private RemoteConfig() {
    }

    /** Applies the values fetched last. */
    public static void refresh() {
        try {
            FirebaseRemoteConfig.getInstance().activate();
        } catch (IllegalStateException e) {
            // no remote config in this app
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            String value = FirebaseRemoteConfig.getInstance().getString(key);
            return value.isEmpty() ? defaultValue : value;
        } catch (IllegalStateException e) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The MAX keywords ("segment:value"), comma-separated; a new list each call. */
    public static List<String> getKeywordList() {
        List<String> keywords = new ArrayList<>();
        for (String keyword : getString("Ox_Keywords", "").split(",")) {
            if (!keyword.trim().isEmpty()) {
                keywords.add(keyword.trim());
            }
        }
        return keywords;
    }

    public static int getKeywordFlags() {
        return getInt("Ox_Keyword_Flags", 0);
    }

    public static double getMediumLtv() {
        return getDouble("Ox_Medium_Ltv", 0);
    }

    public static double getHighLtv() {
        return getDouble("Ox_High_Ltv", 0);
    }

    public static int getTrackerCodeLimit() {
        return getInt("Ox_Tracker_Code_Limit", 0);
    }

    public static String getCampaign() {
        return getString("Ox_Campaign", "");
    }

    /** 1 when the user's region asks for GDPR consent. */
    public static int getGeoConsent() {
        return getInt("Ox_Geo_Consent", 0);
    }

    /** The game level from which a player counts as a deep user. */
    public static int getDeepUserLevel() {
        return getInt("Ox_Deep_User_Level", Integer.MAX_VALUE);
    }
}
