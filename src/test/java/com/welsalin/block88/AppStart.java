/*
 * Launches whichever activity the app's manifest names as its launcher, the way a home screen
 * would, then dumps everything the app logged and the resulting view tree to standard output. The
 * test makes no assertions and passes as long as start-up throws nothing, so a failing start shows
 * up as the thrown exception.
 */
package com.welsalin.block88;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Starts the app in Robolectric as a launcher would (README: mvn -B -q test -Dtest=AppStart
 * -Dsurefire.failIfNoSpecifiedTests=false), then prints the app's log lines and what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // and the next line would then fail with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, post-create, resume and visible, so
        // the dump below shows the first frame's views.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Running the main looper first lets work posted during start-up execute, so its log lines
        // and views are included.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== on screen: " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first, indenting two spaces per level; a view marked INVISIBLE or GONE
     * gets " (hidden)".
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
