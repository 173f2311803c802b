package app.ads3;

import android.content.Context;

import app.ads4.AdsManager;

/** The user's lifetime ad revenue, kept in the ad SDK's preferences. */
public final class AdLtvTracker {
    public static double getTotalLtv() {
        Context context = AdsManager.getInstance().getAppContext();
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("ox_ad_ltv", Context.MODE_PRIVATE).getFloat("total_ltv", 0f);
    }
}
