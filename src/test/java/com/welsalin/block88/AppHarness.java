/*
 * Test helpers that launch AppActivity through its full lifecycle and drive the paused main
 * looper. They also count log lines and Sugar.told entries, and install a fake Play Store whose
 * install referrer service answers with a fixed bundle.
 */
package com.welsalin.block88;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.teltano.sugar.Sugar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and plays the parts of the device around it. */
final class AppHarness {
    private AppHarness() {
    }

    static ActivityController<AppActivity> launch(Intent intent) {
        // setup takes the activity through create, start and resume; the idle after it runs what
        // those steps posted, so callers see start-up done.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs only tasks due now; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many log lines of the tag are the text, or the text and more after a space. */
    static long logged(String tag, String text) {
        // For "initialize", a line "initialize key=x" counts but "initializer" does not.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(text) || item.msg.startsWith(text + " ")).count();
    }

    static long told(String what) {
        // Counts entries exactly equal to the text.
        return Sugar.told.stream().filter(what::equals).count();
    }

    /** A Play Store whose install referrer service answers with the given referrer. */
    static void installPlayStore(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(90000000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // The service is registered by name, given an intent filter for the bind action and tied
        // to a binder, so a bind for the referrer reaches the stub below.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ServiceInfo info = new ServiceInfo();
        info.packageName = service.getPackageName();
        info.name = service.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                // Click and install-begin times are fixed at 100 and 200 seconds, so tests can
                // check them exactly.
                details.putLong("referrer_click_timestamp_seconds", 100);
                details.putLong("install_begin_timestamp_seconds", 200);
                return details;
            }
        });
    }
}
