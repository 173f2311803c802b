/*
 * Common state for one ad candidate: slot, price, revenue, source, the wrapped MaxAd and the
 * timing figures attached to reported events. Subclasses implement loadAd, which reports through
 * AdListener2, and isLoaded, which AdQueue uses to drop stale entries. AdQueue orders ads by the
 * revenue of getMaxAd(), not by the revenue field.
 */
package app.ads3;

import android.content.Context;

import com.applovin.mediation.MaxAd;

import java.util.List;

public abstract class BaseAd {
    public String slotId;
    public double price;
    public float ratio;
    public String format;
    public String adSource;
    public String networkName;
    public int sortOrder;
    public MaxAd maxAd;
    public List events;
    public long timeoutMillis;
    public long requestLatency; //请求耗时
    public String extra;
    public double revenue;

    /**
     * PangleBannerAd passes either the SDK error message or a sortOrder-prefixed timeout tag as
     * the String in onAdLoadFailed.
     */
    public interface AdListener2 {
        void onAdLoaded(BaseAd baseAd);

        void onAdLoadFailed(BaseAd baseAd, String event);
    }

    public abstract void loadAd(AdListener2 listener);
    public abstract boolean isLoaded();

    /**
     * Empty by default; a subclass that needs a Context overrides it.
     */
    public void onContextReady(Context context) { }

    public void setEvents(List events) {
        this.events = events;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setRequestLatency(long requestLatency) {
        this.requestLatency = requestLatency;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getAdSource() {
        return adSource;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getPrice() {
        return price;
    }

    public String getFormat() {
        return format;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
