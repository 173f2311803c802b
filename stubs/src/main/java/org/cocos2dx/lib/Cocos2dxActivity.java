// Stand-in for the Cocos2d-x engine's activity: no renderer. It "loads" the game library named by
// the activity's android.app.lib_name meta-data (the game's native code is the Java stand-in
// com.teltano.sugar.Sugar), lays out the frame with the GL view, and runs GL-thread work on the
// main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext;
    protected FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    protected void onLoadNativeLibraries() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.getString("android.app.lib_name") == null) {
                throw new UnsatisfiedLinkError("android.app.lib_name is not set");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsatisfiedLinkError(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
