/*
 * Reads attribution values from the private ox_attribution preferences on every call, through the
 * context that AdsManager holds; nothing is cached in this object. Each getter returns null when
 * that context is null or when its key was never stored.
 */
package ads.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads4.AdsManager;

/** Where the user came from, as the attribution service last reported it ("ox_attribution"). */
public class AttributionInfo {
    private static final AttributionInfo instance = new AttributionInfo();

    public static AttributionInfo getInstance() {
        return instance;
    }

    private String read(String key) {
        Context context = AdsManager.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("ox_attribution", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public String getChannel() {
        return read("channel");
    }

    public String getCampaign() {
        return read("campaign");
    }

    public String getAdjustId() {
        return read("adjust_id");
    }
}
