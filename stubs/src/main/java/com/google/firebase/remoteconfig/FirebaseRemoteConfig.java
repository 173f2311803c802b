// Stand-in for Firebase Remote Config. Defaults come from the app's xml resource
// (<defaultsMap><entry><key/><value/></entry>) or a map; there is no config server, so a fetch
// brings no new values and the active values are the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.RemoteConfigSettings;

/**
 * No server is called: config settings are ignored, fetch and activate report nothing new, and
 * each setDefaultsAsync call merges its defaults into the earlier ones, where Firebase replaces
 * the whole set.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(RemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int xmlRes) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                    key = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** The value, or "" when there is none. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** Nothing fetched is waiting, so there is nothing new to activate. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
