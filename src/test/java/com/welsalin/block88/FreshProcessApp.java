package com.welsalin.block88;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.prilaren.amazon.adapter.OxApsManager;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.core.SmaatoSdk;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import org.robolectric.util.ReflectionHelpers;

import ads2.KeywordsManager;
import app.ads3.AdLog;
import app.ads3.AdMobInitializer;
import app.ads3.AdRestrictManager;
import app.ads3.AdStrategyFactory;
import app.ads3.AppLovinSdkAdapter;
import app.ads3.ConnectivityMonitor2;
import app.ads3.ConsentManager2;
import app.ads3.DynamicConfigManager;
import app.ads3.ErrorReporter;
import app.ads3.PangleSdkManager;
import app.ads3.UserValueManager;
import app.ads3.UserValueManager2;
import app.ads4.AdsManager;

/**
 * The app in a fresh process for each test (robolectric.properties names it): Robolectric keeps
 * the app's and the libraries' static state from test to test, and runs no content provider, so
 * this clears that state and starts the process lifecycle and Firebase as their start-up
 * providers do before the Application starts.
 */
public class FreshProcessApp extends App {
    /**
     * The resets run before super.onCreate so that the app's own start-up always begins from
     * default static state.
     */
    @Override
    public void onCreate() {
        // Sugar.told is the record that the tests' told(...) counts read, so it is emptied to keep
        // counts per test.
        Sugar.told.clear();
        ReflectionHelpers.setStaticField(Sugar.class, "installReferrer", null);
        ReflectionHelpers.setStaticField(Sugar.class, "inLoadingScreen", true);
        ReflectionHelpers.setStaticField(Sugar.class, "adsRemoved", false);
        ReflectionHelpers.setStaticField(SugarActivity.class, "vibratorState", 0);
        SugarActivity.instance = null;
        // Each listed class holds a static field named instance; nulling it drops the object left
        // from the previous test. A new singleton of this shape in the app needs adding here, or
        // it will carry state between tests.
        for (Class<?> singleton : new Class<?>[]{AdsManager.class, AppLovinSdkAdapter.class, AdMobInitializer.class, UserValueManager.class,
                UserValueManager2.class, KeywordsManager.class, ConsentManager2.class, AdRestrictManager.class, ConnectivityMonitor2.class,
                PangleSdkManager.class, AdStrategyFactory.class, ErrorReporter.class, DynamicConfigManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(AdLog.class, "enabled", false);
        ReflectionHelpers.setStaticField(MobileAds.class, "status", null);
        ReflectionHelpers.setStaticField(AdRegistration.class, "appId", null);
        // OxApsManager is reset through a field on its INSTANCE object rather than through a
        // static field.
        ReflectionHelpers.setField(OxApsManager.INSTANCE, "sAppIdSet", false);
        ReflectionHelpers.setStaticField(SmaatoSdk.class, "publisherId", null);
        DestroyActionsList.destroy();
        // ProcessLifecycleOwner is one object per JVM, so it gets a new registry and counters of
        // zero. Both sent flags are set to true, describing a process with no activity started
        // yet. The reset must come before the init call below, which attaches it to this
        // Application.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "registry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "startedCounter", 0);
        ReflectionHelpers.setField(process, "resumedCounter", 0);
        ReflectionHelpers.setField(process, "pauseSent", true);
        ReflectionHelpers.setField(process, "stopSent", true);
        ReflectionHelpers.callStaticMethod(ProcessLifecycleOwner.class, "init$lifecycle_process_release", ReflectionHelpers.ClassParameter.from(Context.class, this));
        // Called before super.onCreate so that Firebase is set up, as its start-up provider would
        // do, before the app's code runs.
        FirebaseApp.getApps(this);
        super.onCreate();
    }
}
