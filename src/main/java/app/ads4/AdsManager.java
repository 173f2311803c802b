/*
 * Singleton facade that picks one ad mediation delegate, the AppLovin adapter for platform 0 or
 * the AdMob initializer for 1, and forwards AdSdk calls to it. Most forwarded calls do nothing
 * while no delegate is chosen. initPlatform does the real work: it records the contexts and init
 * time, swaps the delegate and saves the choice in MediationSwitchPrefs. It then runs one-time
 * module setup, reapplies any cached GDPR consent and may notify the listener. setCallback reaches
 * initPlatform using the saved platform. The delegate, the initialized flag and the cached consent
 * carry state from one call to the next.
 */
package app.ads4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import ads.analytics.AdEventReporter;
import ads2.AppUtils;
import ads2.KeywordsManager;
import app.ads3.AdLtvTracker;
import app.ads3.AdMobInitializer;
import app.ads3.AdRestrictManager;
import app.ads3.AdSdk;
import app.ads3.AdsListener;
import app.ads3.AppLovinSdkAdapter;
import app.ads3.ConnectivityMonitor2;
import app.ads3.DynamicConfigManager;
import app.ads3.ErrorReporter;
import app.ads3.MediationSwitchPrefs;
import app.ads3.PangleSdkManager;
import app.ads3.PubMaticAdapter;
import app.ads3.UnityAdsGdprBridge;
import app.ads3.UserValueManager;
import config.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class AdsManager implements AdSdk {
   /**
    * Volatile so the double-checked locking in getInstance never publishes a half-built instance
    * to another thread.
    */
   private static volatile AdsManager instance;
   private AnalyticsAdapter adapter;
   private Context appContext;
   private Context hostContext;
   private long initTime;
   private boolean muted = false;
   private boolean ready = false;
   private boolean enabled = true;
   /**
    * A boxed Boolean, so null means consent was never set, which is different from an explicit
    * false.
    */
   private Boolean gdprConsent;
   private boolean initialized = false;
   private AdSdk delegate;
   private List<AdsListener> listeners;
   private int platformType;

   private AdsManager() {
      this.platformType = 0;
      this.listeners = new ArrayList<>();
   }

   public static AdsManager getInstance() {
      if (instance == null) {
         synchronized(AdsManager.class) {
            if (instance == null) {
               instance = new AdsManager();
            }
         }
      }
      return instance;
   }

   /**
    * Runs at most once per instance. A later initPlatform with another platform swaps the delegate
    * and hands the new one the callback itself.
    */
   private void initModules(Context context, InitializationListener listener) {
      if (this.initialized) {
         return;
      }
      this.initialized = true;
      DynamicConfigManager.getInstance().initialize(context);
      AppUtils.setWebViewDataDirectorySuffix(this.appContext);
      UserValueManager.getInstance().loadSegmentsFromApp();
      KeywordsManager.getInstance().loadIfNeeded(context);
      // The delegate is non-null here, because initModules is only called from initPlatform after
      // the switch assigns it.
      this.delegate.setCallback(context, listener);
      PubMaticAdapter.getInstance().init(context);
      ErrorReporter.getInstance().init(context);
      ConnectivityMonitor2.getInstance().registerNetworkListener(context);
      AdRestrictManager.getInstance().init(context);
   }

   @Override
   public void setGdprConsent(Context context, boolean consent) {
      // The flag is kept even with no delegate yet, and initPlatform passes it to a delegate
      // chosen later.
      this.gdprConsent = consent;
      if (this.delegate != null) {
         this.delegate.setGdprConsent(context, consent);
      }
   }

   @Override
   public void initWithKey(Context context, String key) {
      if (this.delegate != null) {
         this.delegate.initWithKey(context, key);
      }
   }

   @Override
   public void setLogLevel(Context context, int level) {
      if (this.delegate != null) {
         this.delegate.setLogLevel(context, level);
      }
      // ErrorReporter gets the level even when no delegate exists yet.
      ErrorReporter.getInstance().setLogLevel(level);
   }

   @Override
   public void setCallback(Context context, InitializationListener listener) {
      // Re-enters initPlatform with the platform stored in MediationSwitchPrefs. A stored value
      // other than 0 or 1 makes it throw IllegalArgumentException.
      this.initPlatform(context, this.getNetworkType(context), listener);
   }

   @Override
   public boolean isReady() {
      // Stays false until some initPlatform call has chosen a delegate.
      return this.delegate != null && this.delegate.isReady();
   }

   @Override
   public void showAd(Activity activity) {
      if (this.delegate != null) {
         this.delegate.showAd(activity);
      }
   }

   @Override
   public void setDataOptOut(boolean optout, Context context) {
      if (this.delegate != null) {
         this.delegate.setDataOptOut(optout, context);
      }
      // The Unity bridge is updated whether or not a delegate exists.
      UnityAdsGdprBridge.getInstance().applyGdprConsent(context, optout);
   }

   public void addListener(AdsListener listener) {
      this.listeners.add(listener);
   }

   public AnalyticsAdapter getAdapter() {
      return this.adapter;
   }

   public Context getAppContext() {
      return this.appContext;
   }

   public int getPlatformType() {
      return this.platformType;
   }

   public int toPlatformName(int rawValue) {
      return AdEventReporter.getEventFrequency(rawValue);
   }

   public double getAdRevenue() {
      return AdLtvTracker.getTotalLtv();
   }

   public int getNetworkType(Context context) {
      return MediationSwitchPrefs.getMediationType(context);
   }

   public long getInitTime() {
      return this.initTime;
   }

   public void initPlatform(Context context, int platform, InitializationListener listener) {
      // These three fields are written before the switch, so an unknown platform still overwrites
      // them before the exception is thrown, while the delegate stays unchanged.
      this.hostContext = context;
      this.appContext = context.getApplicationContext();
      this.initTime = System.currentTimeMillis();
      AdSdk previous = this.delegate;
      switch(platform) {
      case 0:
         this.delegate = AppLovinSdkAdapter.getInstance();
         break;
      case 1:
         this.delegate = AdMobInitializer.getInstance();
         break;
      default:
         throw new IllegalArgumentException("Unknown Platform");
      }

      // Persisting the choice is what lets a later setCallback reuse the same platform.
      MediationSwitchPrefs.setMediationType(context, platform);
      // Example: the first call with 0 skips this test because initialized is false, and
      // initModules gives AppLovin the callback. A later call with 1 finds previous as AppLovin
      // and the delegate as AdMob, so AdMob gets the callback here. Calling with 1 again changes
      // nothing.
      if (this.initialized && previous != this.delegate) {
         this.delegate.setCallback(context, listener);
      }
      this.initModules(context, listener);
      // Replays consent recorded before any delegate existed, or before a switch, onto the current
      // delegate.
      if (this.gdprConsent != null) {
         this.delegate.setGdprConsent(context, this.gdprConsent);
      }
      PangleSdkManager.getInstance().init(context, null);
      // Notifies the listener directly when the delegate already reports ready, such as one
      // initialized earlier. A null listener is skipped.
      if (this.isReady() && listener != null) {
         listener.onInitializationComplete();
      }

   }

   public boolean isMuted() {
      return this.muted;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isReady2() {
      return this.ready;
   }

   /**
    * Uses getAppContext, which stays null until some initPlatform call has run.
    */
   public void reset() {
      RemoteConfig.refresh();
      UserValueManager.getInstance().initPeriodsFromFirebase(this.getAppContext());
      AdRestrictManager.getInstance().loadFirebaseRestrict();
   }

   public void setAdapter(AnalyticsAdapter adapter) {
      this.adapter = adapter;
   }

   public void logEvent(String eventName, Bundle params) {
      AdEventReporter.logWithDeviceInfo(eventName, params);
   }
}
