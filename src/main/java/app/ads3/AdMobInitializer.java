/*
 * Wraps Google Mobile Ads (AdMob) startup in a lazily created singleton behind the AdSdk
 * interface. setCallback stores the application context, records the start time and queues the
 * listener in pendingCallbacks. It then checks whether the MobileAds adapter already reports READY
 * and, if not, calls MobileAds.initialize. Either completion path sets initialized, fires and
 * clears every queued listener and preloads ConsentManager; only the initialize callback also
 * reports the elapsed init time. isReady just reads the volatile initialized flag.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ads.analytics.AdEventReporter;
import ads2.AppUtils;

import app.ads4.InitializationListener;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobInitializer implements AdSdk {
    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so
     * another thread never sees a partly constructed object.
     */
    public static volatile AdMobInitializer instance;
    public Context appContext;
    public volatile boolean initialized;
    public final common.EventQueue eventQueue = new common.EventQueue();
    public boolean debugLogging = false;
    /**
     * Raw list of listeners waiting for initialization to finish; items are cast back to
     * InitializationListener when drained, and the list is cleared after each drain.
     */
    public final ArrayList pendingCallbacks = new ArrayList();
    public long initStartTime = 0;

    public static AdMobInitializer getInstance() {
        if (instance == null) {
            synchronized (AdMobInitializer.class) {
                if (instance == null) {
                    instance = new AdMobInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    public void setGdprConsent(Context context, boolean consent) {
        try {
            MobileAds.setAppMuted(consent);
        } catch (Throwable th) {
            AdLog.warn("Admob setMute error : " + th.getMessage());
        }
    }

    @Override
    public void setCallback(Context context, InitializationListener listener) {
        this.appContext = context.getApplicationContext();

        // When already initialized, a non-null listener is answered synchronously and no new
        // initialize call is made; a null listener falls through and restarts the whole init flow.
        if (isReady() && listener != null) {
            listener.onInitializationComplete();
            return;
        }
        Log.i("OxAdSdk", getSdkVersion() + " (AdMob) is initializing...");
        initStartTime = System.currentTimeMillis();
        // Reset before the status check so isReady reports false until one of the completion paths
        // below sets it again.
        initialized = false;

        if (listener != null) {
            pendingCallbacks.add(listener);
        }

        // The SDK may already be initialized; if so, notify the pending callbacks right away
        try {
            InitializationStatus initStatus = MobileAds.getInitializationStatus();
            if (initStatus != null) {
                // Looks up the entry for the MobileAds class itself; a missing entry yields a null
                // state, which does not match READY and leads on to initialize.
                AdapterStatus adMobStatus = initStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = adMobStatus != null ? adMobStatus.getInitializationState() : null;
                if (AdapterStatus.State.READY == state) {
                    initialized = true;
                    Log.i("OxAdSdk", getSdkVersion() + " (AdMob) initialization completed.");
                    for (Object item : pendingCallbacks) {
                        InitializationListener l = (InitializationListener) item;
                        if (l != null) l.onInitializationComplete();
                    }
                    pendingCallbacks.clear();
                    ConsentManager.INSTANCE.preload(context);
                    return;
                }
            }
        } catch (Exception ex) {
        }

        // Any exception from the status check is swallowed and control reaches this call, so a
        // failed check just means a full initialize. Listeners queued by other setCallback calls
        // before the completion lambda runs are drained here too.
        MobileAds.initialize(context, initializationStatus -> {
            initialized = true;
            Log.i("OxAdSdk", getSdkVersion() + " (AdMob) initialization completed.");
            // Per-adapter name, description, latency and state are logged only when debugLogging
            // is true.
            if (debugLogging) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        Log.d("OxAdSdk", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                                adapterClass, status.getDescription(), status.getLatency(), status.getInitializationState()));
                    }
                }
            }
            for (Object item : pendingCallbacks) {
                InitializationListener l = (InitializationListener) item;
                if (l != null) l.onInitializationComplete();
            }
            pendingCallbacks.clear();
            ConsentManager.INSTANCE.preload(context);
            // Elapsed time is counted from initStartTime set in setCallback; for example, a start
            // at 1000 ms and completion at 1850 ms report 850.
            AdEventReporter.reportInitSdk(context, System.currentTimeMillis() - initStartTime, AppUtils.isWebViewInstalled(context));
        });
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void showAd(Activity activity) {
        // Opens the AdMob ad inspector for the given activity; the result callback ignores any
        // error it receives.
        MobileAds.openAdInspector(activity, adInspectorError -> {
        });
    }

    @Override
    public void setDataOptOut(boolean underEu, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(underEu);
    }

}
