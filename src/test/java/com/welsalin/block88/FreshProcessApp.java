package com.welsalin.block88;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app in a fresh process for each test (robolectric.properties names it): Robolectric keeps
 * the app's and the libraries' static state from test to test, and runs no content provider, so
 * this clears that state and starts the process lifecycle as the manifest's start-up provider
 * does before the Application starts.
 */
public class FreshProcessApp extends App {
    @Override
    public void onCreate() {
        Sugar.told.clear();
        ReflectionHelpers.setStaticField(Sugar.class, "installReferrer", null);
        ReflectionHelpers.setStaticField(Sugar.class, "inLoadingScreen", true);
        ReflectionHelpers.setStaticField(Sugar.class, "adsRemoved", false);
        ReflectionHelpers.setStaticField(SugarActivity.class, "vibratorState", 0);
        SugarActivity.instance = null;
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "registry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "startedCounter", 0);
        ReflectionHelpers.setField(process, "resumedCounter", 0);
        ReflectionHelpers.setField(process, "pauseSent", true);
        ReflectionHelpers.setField(process, "stopSent", true);
        ReflectionHelpers.callStaticMethod(ProcessLifecycleOwner.class, "init$lifecycle_process_release", ReflectionHelpers.ClassParameter.from(Context.class, this));
        super.onCreate();
    }
}
