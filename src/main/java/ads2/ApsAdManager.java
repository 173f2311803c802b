/*
 * Lazily created singleton that passes ad SDK setup, ad loading and load-eligibility checks to the
 * adapter's OxApsManager instance. Every adapter call is wrapped so that any Throwable is logged
 * instead of thrown. After an error, load calls report failure through the callback when one is
 * given, and eligibility checks answer false.
 */
package ads2;

import android.app.Activity;
import android.content.Context;

import com.prilaren.amazon.adapter.OxApsManager;

import app.ads3.AdLog;

public class ApsAdManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ApsAdManager instance;

    public static ApsAdManager getInstance() {
        if (instance == null) {
            synchronized (ApsAdManager.class) {
                if (instance == null) {
                    instance = new ApsAdManager();
                }
            }
        }
        return instance;
    }

    private ApsAdManager() {
    }

    public void initApsSdk(Activity activity) {
        try {
            // Setup errors are only logged, since there is no callback to notify here.
            OxApsManager.INSTANCE.initApsSdk(activity);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
        }
    }

    public void loadBannerAd(Context context, AdCallback adCallback) {
        try {
            OxApsManager.INSTANCE.loadApsBannerAd(context, adCallback);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            // Reports failure with a null error so the caller still gets a result when the adapter
            // call throws. A null callback is skipped.
            if (adCallback != null) {
                adCallback.onFailure(null);
            }
        }
    }

    public void loadInterstitialAd(Context context, AdCallback adCallback) {
        try {
            OxApsManager.INSTANCE.loadApsInterstitialAd(context, adCallback);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            if (adCallback != null) {
                adCallback.onFailure(null);
            }
        }
    }

    public void loadRewardAd(Context context, AdCallback adCallback) {
        try {
            OxApsManager.INSTANCE.loadApsRewardAd(context, adCallback);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            if (adCallback != null) {
                adCallback.onFailure(null);
            }
        }
    }

    public boolean shouldLoadBanner(Context context) {
        try {
            // Any adapter error counts as not eligible, so callers skip this source.
            return OxApsManager.INSTANCE.shouldLoadApsBanner(context);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            return false;
        }
    }

    public boolean shouldLoadInterstitial(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsInterstitial(context);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            return false;
        }
    }

    public boolean shouldLoadRewarded(Context context) {
        try {
            return OxApsManager.INSTANCE.shouldLoadApsRewarded(context);
        } catch (Throwable th) {
            AdLog.error("Internal error in ApsAdManager:" + th);
            return false;
        }
    }
}
