package com.teltano.ad;

import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine's activity with the game-thread plumbing the ad code needs: whether the native
 * libraries loaded, whether the activity is in the foreground, and ways to run work for the game.
 */
public abstract class BaseAdActivity extends Cocos2dxActivity {
    protected boolean nativeLibrariesLoaded = false;
    protected boolean inForeground = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onLoadNativeLibraries() {
        try {
            super.onLoadNativeLibraries();
            nativeLibrariesLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLibrariesLoaded = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** Runs the task on the game's thread. */
    public void runOnGameThread(Runnable task) {
        runOnGLThread(task);
    }

    /** Posts the task to the main thread, to run after the current work. */
    public void postTask(Runnable task) {
        handler.post(task);
    }
}
