/*
 * Calls an optional PubMatic manager class by reflection, so the app works whether or not that
 * class is present. The constructor looks the class up once; if it is missing, adapterClass stays
 * null and every method returns without doing anything. Otherwise each method reads the class's
 * static INSTANCE field and invokes the same-named method with the given arguments, logging
 * reflection failures instead of throwing them.
 */
package app.ads3;

import android.content.Context;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PubMaticAdapter {
    /**
     * Null when the class could not be loaded; every method checks it before doing anything.
     */
    public Class adapterClass;
    public static volatile PubMaticAdapter instance;

    public PubMaticAdapter() {
        try {
            // When the class is found, Class.forName also initializes it, running its static setup
            // here.
            adapterClass = Class.forName("com.prilaren.pubmatic.adapter.PubMaticManager");
        } catch (ClassNotFoundException e) {
            AdLog.debug("PubMaticManager not found");
        }
    }

    public static PubMaticAdapter getInstance() {
        if (instance == null) {
            synchronized (PubMaticAdapter.class) {
                if (instance == null) {
                    instance = new PubMaticAdapter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (adapterClass == null) {
            return;
        }
        try {
            // get(null) reads a static field; the object it returns is the receiver for the invoke
            // below.
            Object instance = adapterClass.getField("INSTANCE").get(null);
            // getDeclaredMethod finds only methods the class itself declares with exactly these
            // parameter types, so an inherited init(Context) would not be found.
            Method initMethod = adapterClass.getDeclaredMethod("init", Context.class);
            initMethod.invoke(instance, context);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            // InvocationTargetException wraps anything thrown inside the target method, so
            // failures during init are logged here as well.
            AdLog.error("Internal error in PubMaticManager:" + e);
        }
    }

    public void enableBannerTest(MaxAdView adView, boolean autoRefresh) {
        if (adapterClass == null) {
            return;
        }
        try {
            Object instance = adapterClass.getField("INSTANCE").get(null);
            // boolean.class matches only a primitive boolean parameter; a target declared with
            // Boolean would raise NoSuchMethodException.
            Method initMethod = adapterClass.getDeclaredMethod("enableBannerTest", MaxAdView.class, boolean.class);
            initMethod.invoke(instance, adView, autoRefresh);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            AdLog.error("Internal error in PubMaticManager:" + e);
        }
    }

    /**
     * The field and method are looked up again on every call; nothing is kept between calls.
     */
    public void enableInterstitialTest(MaxInterstitialAd adView, boolean autoRefresh) {
        if (adapterClass == null) {
            return;
        }
        try {
            Object instance = adapterClass.getField("INSTANCE").get(null);
            Method initMethod = adapterClass.getDeclaredMethod("enableInterstitialTest", MaxInterstitialAd.class, boolean.class);
            initMethod.invoke(instance, adView, autoRefresh);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            AdLog.error("Internal error in PubMaticManager:" + e);
        }
    }

    /**
     * Only the four listed reflection exceptions are caught; an exception thrown inside the target
     * reaches here wrapped in InvocationTargetException and is logged.
     */
    public void enableRewardedTest(MaxRewardedAd adView, boolean autoRefresh) {
        if (adapterClass == null) {
            return;
        }
        try {
            Object instance = adapterClass.getField("INSTANCE").get(null);
            Method initMethod = adapterClass.getDeclaredMethod("enableRewardedTest", MaxRewardedAd.class, boolean.class);
            initMethod.invoke(instance, adView, autoRefresh);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            AdLog.error("Internal error in PubMaticManager:" + e);
        }
    }
}
