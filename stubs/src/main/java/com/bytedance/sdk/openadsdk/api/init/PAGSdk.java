// Stand-in for Pangle's SDK start-up (no ad server): a configuration with an app id starts on the
// main thread, one without fails; logged (tag Pangle).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class PAGSdk {
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        Log.i("Pangle", "init " + config.appId + " consent " + config.paConsent);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(config.appId)) {
                callback.fail(4000, "app id is empty");
            } else {
                callback.success();
            }
        });
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
