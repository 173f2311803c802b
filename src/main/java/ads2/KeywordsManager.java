/*
 * Holds ad-targeting user state (channel, campaign, daily level and deep-user flag), saves it as
 * one JSON string in a private preferences file, and turns it into "code:value" keyword strings.
 * loadIfNeeded restores the state once per instance. getKeywords then refreshes channel and
 * campaign from remote config or attribution data, resets the daily level when the day changes,
 * and builds the list. Each extra keyword is gated by a bit in the remote keyword flags, and
 * setters write back to preferences only when a value changes.
 */
package ads2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.analytics.AttributionInfo;
import ads.analytics.AdEventReporter;

import config.RemoteConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads3.AdLtvTracker;
import app.ads3.AdLog;
import app.ads3.EventTracker;
import app.ads4.AdsManager;

public class KeywordsManager {
    /**
     * Public and volatile, and used by the double-checked locking in getInstance.
     */
    public static volatile KeywordsManager instance;

    public String channel = null;
    public String campaign = null;

    public boolean deepUser = false;
    /**
     * Expected to be 0, 1 or 2. Any other value becomes "unknown" in buildKeywords.
     */
    public int dailyLevel = 0;

    public static KeywordsManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsManager.class) {
                if (instance == null) {
                    instance = new KeywordsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set after the first loadFromPrefs, so later loadIfNeeded calls keep in-memory changes
     * instead of reloading.
     */
    public boolean loaded;

    /**
     * Replaces every character that is not an ASCII letter or digit with an underscore and keeps
     * the length, so "my-camp 1" becomes "my_camp_1". Null and empty input come back unchanged.
     */
    public final String sanitize(String input) {
        if (TextUtils.isEmpty(input))
            return input;
        char[] chars = new char[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= 'a' && c <= 'z') {
                chars[i] = c;
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = c;
            } else if (c >= '0' && c <= '9') {
                chars[i] = c;
            } else
                chars[i] = '_';
        }
        return new String(chars);
    }

    public final List<String> buildKeywords(Context context, boolean reloaded) {
        // Starts from the remote keyword list and appends entries to that list.
        List<String> keywords = RemoteConfig.getKeywordList();

        // At level 0 the daily level keyword reports "1" when the day was just reset, and "0"
        // otherwise.
        if (hasFlag(4)) {
            String level = "unknown";
            switch (dailyLevel) {
                case 0:
                    level = reloaded ? "1" : "0";
                    break;
                case 1:
                    level = "1";
                    break;
                case 2:
                    level = "2";
                    break;
            }
            keywords.add("101:" + level);
        }

        if (deepUser && hasFlag(8))
            keywords.add("102:1");

        // Needs flag 32 and a tracker code between 0 and the remote limit.
        if (hasFlag(32) && isMemoryBudgetOk())
            keywords.add("103:1");

        if (hasFlag(16)) {
            double totalLtv = AdLtvTracker.getTotalLtv();
            double m = RemoteConfig.getMediumLtv();
            double v = RemoteConfig.getHighLtv();

            // Buckets total LTV against the medium and high thresholds. For example, medium 0.5,
            // high 2.0 and total 1.2 give "104:2". If medium is not below high, the keyword is
            // skipped and an error is logged.
            if (m >= v) {
                AdLog.error("High ltv should be bigger than medium ltv");
            } else {
                String ltvKeyword;
                if (totalLtv < m)
                    ltvKeyword = "1";
                else if (totalLtv < v)
                    ltvKeyword = "2";
                else
                    ltvKeyword = "3";

                keywords.add("104:" + ltvKeyword);
            }
        }
        AdLog.debug("ApplovinKeywords:" + keywords);
        return keywords;
    }

    public final void loadFromPrefs(SharedPreferences prefs) {
        // Missing keys leave the current fields untouched. A parse error part-way through keeps
        // the fields already read.
        String rawPrefs = prefs.getString("keywords_json", null);

        if (!TextUtils.isEmpty(rawPrefs)) {
            AdLog.debug("Applovin Keywords Initialize:" + rawPrefs);
            try {
                JSONObject jsonObject = new JSONObject(rawPrefs);
                if (jsonObject.has("channel"))
                    channel = jsonObject.getString("channel");
                if (jsonObject.has("campaign"))
                    campaign = jsonObject.getString("campaign");
                if (jsonObject.has("daily_level"))
                    dailyLevel = jsonObject.getInt("daily_level");
                if (jsonObject.has("deep_user")) {
                    deepUser = jsonObject.getBoolean("deep_user");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isMemoryBudgetOk() {
        int trackerCode = EventTracker.getTrackerCode();
        if (trackerCode < 0)
            return false;
        return trackerCode <= RemoteConfig.getTrackerCodeLimit();
    }

    // Checks a keyword feature bit in the remote flags.
    public final boolean hasFlag(int flag) {
        // Every bit of flag must be set. For example, flags 44 (32+8+4) pass 4, 8 and 32 but not
        // 16.
        return (RemoteConfig.getKeywordFlags() & flag) == flag;
    }

    // Resets the daily level once per day (days since epoch).
    public final boolean shouldReload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
        long lastLoadTimestamp = prefs.getLong("last_load_timestamp", 0);
        // The count is in UTC, so the reset happens at UTC midnight, not local midnight.
        long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

        if (lastLoadTimestamp == today)
            return false;
        // setDailyLevel saves only if the level was not already 0.
        setDailyLevel(0);

        // The day is stored after the reset, so a new day triggers exactly one reload.
        prefs.edit().putLong("last_load_timestamp", today).apply();
        return true;
    }

    public final String orUnknown(String value) {
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }

    public final void saveToPrefs() {
        // Without an app context, changes stay in memory only.
        Context context = AdsManager.getInstance().getAppContext();
        if (context == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", channel);
            jsonObject.put("campaign", campaign);
            jsonObject.put("daily_level", dailyLevel);
            jsonObject.put("deep_user", deepUser);
            String value = jsonObject.toString();
            SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
            prefs.edit().putString("keywords_json", value).apply();
            AdLog.debug("Applovin Keywords Changing:" + value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void refreshCampaign() {
        String campaign = RemoteConfig.getCampaign();
        String channel;
        // An empty or default remote campaign falls back to the attribution channel and campaign,
        // or to none if both are empty. Any other remote campaign is paired with a fixed channel
        // literal. These locals shadow the fields.
        if (TextUtils.isEmpty(campaign) ||
                TextUtils.equals(campaign, "default_campaign")) {
            if (TextUtils.isEmpty(AttributionInfo.getInstance().getChannel())
                    && TextUtils.isEmpty(AttributionInfo.getInstance().getCampaign())) {
                channel = null;
                campaign = null;
            } else {
                channel = AttributionInfo.getInstance().getChannel();
                campaign = AttributionInfo.getInstance().getCampaign();
            }
        } else
            channel = "google";

        // Compares the "unknown"-substituted values with the stored fields and saves only when
        // something changed.
        if (TextUtils.equals(orUnknown(channel), this.channel) && TextUtils.equals(orUnknown(campaign), this.campaign))
            return;
        this.channel = orUnknown(channel);
        this.campaign = orUnknown(campaign);

        saveToPrefs();
    }

    public void reportAdjustId() {
        String adjustId = AttributionInfo.getInstance().getAdjustId();
        if (TextUtils.isEmpty(adjustId))
            return;
        AdEventReporter.setUserProperty("adjust_id", adjustId);
        AdLog.debug("Setting Analytics User Property:adjust_id," + adjustId);
    }

    public List getKeywords() {
        Context context = AdsManager.getInstance().getAppContext();
        if (context == null)
            return null;
        // Returns null when there is no context or when getNetworkType is non-zero. Only type 0
        // goes on to build keywords.
        if (AdsManager.getInstance().getNetworkType(context) != 0)
            return null;
        refreshCampaign();
        // shouldReload runs first, so both its level reset and its result reach the daily level
        // keyword.
        return buildKeywords(context, shouldReload(context));
    }

    public String getSafeCampaign() {
        // A null or empty campaign is returned unchanged.
        return sanitize(campaign);
    }

    public String getSafeChannel() {
        return sanitize(channel);
    }

    public void loadIfNeeded(Context context) {
        if (loaded)
            return;
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
        loadFromPrefs(prefs);
        loaded = true;
    }

    public void setDailyLevel(int i) {
        // Skips the preferences write when the value is unchanged.
        if(i == dailyLevel)
            return;

        dailyLevel = i;
        saveToPrefs();
    }

    public void setDeepUser(boolean deepUser) {
        if(this.deepUser == deepUser)
            return;

        this.deepUser = deepUser;
        saveToPrefs();
    }

    public void setLtAdValue(String value) {
        // Passed on as an analytics user property and not saved to preferences here.
        AdEventReporter.setUserProperty("lt_ad_value", value);
        AdLog.debug("Setting Analytics User Property:lt_ad_value," + value);
    }
}
