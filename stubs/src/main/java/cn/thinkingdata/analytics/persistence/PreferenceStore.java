// Stand-in for the ThinkingData SDK's preference store: values by numbered key in the app's
// shared preferences.
package cn.thinkingdata.analytics.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("com.thinkingdata.analyse", Context.MODE_PRIVATE);
    }

    public void save(int key, String value) {
        prefs.edit().putString("key_" + key, value).apply();
    }

    public String get(int key, String defaultValue) {
        return prefs.getString("key_" + key, defaultValue);
    }
}
