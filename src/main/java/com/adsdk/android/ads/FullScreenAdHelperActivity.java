/*
 * A bare, title-less Activity that can be closed from outside in two ways. One is an intent
 * carrying the boolean extra "is_finish"; the other is a broadcast of the finish action its
 * receiver listens for. onCreate reads the log tag from the intent, checks the flag, then
 * registers the receiver, and onDestroy unregisters it. onNewIntent replaces the stored intent
 * before checking, so a new launch with the flag closes an instance that is already running.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.lang.ref.WeakReference;

import app.ads3.AdLog;

public class FullScreenAdHelperActivity extends Activity {
    public String tag;
    public BroadcastReceiver finishReceiver;

    /**
     * Reads whatever getIntent currently returns, so after onNewIntent it sees the latest intent;
     * a missing extra counts as false.
     */
    public final void finishIfRequested() {
        if (getIntent().getBooleanExtra("is_finish", false)) {
            AdLog.debugWithTag(tag, "finish fullscreen ad helper activity.");
            finish();
        }
    }

    public final void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prilaren.intent.ACTION_FINISH");
        finishReceiver = new FinishReceiver(this);
        // The flags overload of registerReceiver exists only from API 26. Here it passes
        // RECEIVER_EXPORTED so broadcasts from other apps can reach the receiver; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    public final void unregisterFinishReceiver() {
        // The null check and reset make a second call harmless, since unregistering a receiver
        // that is no longer registered throws IllegalArgumentException.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tag = getIntent().getStringExtra("tag");
        // This check runs before registration, so even when it calls finish the receiver still
        // gets registered, and onDestroy later removes it.
        finishIfRequested();
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.debugWithTag(tag, "FullScreenAdHelperActivity destroy");
        unregisterFinishReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, or finishIfRequested would read the intent the activity was
        // originally started with.
        setIntent(intent);
        finishIfRequested();
    }

    /**
     * Holds the activity through a WeakReference so the registered receiver does not itself keep
     * it reachable. If the activity has already been collected, the broadcast is ignored.
     */
    public static class FinishReceiver extends BroadcastReceiver {
        public final WeakReference<Activity> activityRef;

        public FinishReceiver(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here because onReceive runs for any intent delivered to
            // this receiver.
            if ("com.prilaren.intent.ACTION_FINISH".equals(intent.getAction())) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
