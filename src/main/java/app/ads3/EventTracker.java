/*
 * Static helpers that send analytics events to the adapter held by the AdsManager singleton,
 * looked up again on each call, and report that adapter's version; without an adapter, events are
 * dropped.
 */
package app.ads3;

import android.os.Bundle;

import app.ads4.AdsManager;
import app.ads4.AnalyticsAdapter;

/**
 * 数据事件上报，转发给当前的 AnalyticsAdapter
 */

public abstract class EventTracker {

    public static AnalyticsAdapter getTracker() {
        return AdsManager.getInstance().getAdapter();
    }

    public static void logEvent(String event, Bundle bundle) {
        AnalyticsAdapter tracker = getTracker();
        if (tracker != null) {
            tracker.logEvent(event, bundle);
        }
    }

    // 没有 adapter 时返回 -1
    public static int getTrackerCode() {
        AnalyticsAdapter tracker = getTracker();
        if (tracker != null) {
            return tracker.getVersion();
        } else {
            return -1;
        }
    }

}
