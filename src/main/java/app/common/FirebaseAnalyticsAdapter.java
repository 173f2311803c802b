/*
 * Connects Firebase Analytics to the ad SDK's AnalyticsAdapter. logEvent passes the name and
 * bundle on unchanged. newEvent returns a newly built set of event names on each call, which the
 * ad SDK uses for its LTV percentile and revenue events.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads4.AdLtvEvent;
import app.ads4.AnalyticsAdapter;

/** The ad SDK's analytics adapter: its events go to Firebase Analytics. */
public class FirebaseAnalyticsAdapter extends AnalyticsAdapter {
    /**
     * Returned by getVersion.
     */
    private static final int VERSION = 1;
    private final Context context;

    public FirebaseAnalyticsAdapter(Context context) {
        // Only the application context is kept, so an activity passed in is not held for the
        // adapter's lifetime.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }

    /** In Firebase an event's token is its name. */
    @Override
    public AdLtvEvent newEvent() {
        // Each setter takes the Firebase event name for one metric; for example, setAdLtvTop10
        // gets AdLTV_OneDay_Top10Percent. Firebase event names are case-sensitive, so the
        // spellings must match exactly what is reported elsewhere.
        return new AdLtvEvent.AdLtvBuilder()
                .setAdLtvTop10("AdLTV_OneDay_Top10Percent")
                .setAdLtvTop20("AdLTV_OneDay_Top20Percent")
                .setAdLtvTop30("AdLTV_OneDay_Top30Percent")
                .setAdLtvTop40("AdLTV_OneDay_Top40Percent")
                .setAdLtvTop50("AdLTV_OneDay_Top50Percent")
                .setAdLtvTop60("AdLTV_OneDay_Top60Percent")
                .setAdImpressionRevenue("Ad_Impression_Revenue")
                .setTotalAdsRevenue001("Total_Ads_Revenue_001")
                .setTotalAdsRevenueFb("total_ads_revenue_fb")
                .setTotalAdsRevenueM("Total_Ads_Revenue_m")
                .setTotalAdsRevenueN("Total_Ads_Revenue_n")
                .build();
    }
}
