package app.analytics;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

/**
 * The game's extra analytics: user properties (the push token among them) and the page that an
 * analytics push message asks to open. It is enabled by the app's analytics_extras resource.
 */
public class AnalyticsBridge {
    private final Context context;

    public AnalyticsBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isExtrasEnabled() {
        int id = context.getResources().getIdentifier("analytics_extras", "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    public void setFcmToken(String token) {
        setStringProperty("fcm_token", token, 1);
    }

    public void setStringProperty(String name, String value, int type) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

    /** The "page" of the push message's JSON "extras", or null. */
    public String getPageFromIntent(Intent intent) {
        String extras = intent.getStringExtra("extras");
        if (extras == null) {
            return null;
        }
        try {
            return new JSONObject(extras).optString("page", null);
        } catch (Exception e) {
            return null;
        }
    }
}
