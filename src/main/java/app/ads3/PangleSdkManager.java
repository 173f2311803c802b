/*
 * Initializes the Pangle SDK through a lazily created singleton. init reads the app id from remote
 * config and the consent value from ConsentManager2's preferences, builds a PAGConfig and starts
 * PAGSdk.init. On success it reports the time taken, sets initialized and runs the given Runnable.
 * On failure it reports the message and leaves initialized false.
 */
package app.ads3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.analytics.AdEventReporter;
import ads2.AppUtils;
import app.ads4.AdsManager;
import config.RemoteConfig;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PangleSdkManager {
    public static volatile PangleSdkManager instance;
    /**
     * Set only in the success callback; until then every init call starts a new attempt.
     */
    public volatile boolean initialized;
    public long initStartTime = 0;

    public static PangleSdkManager getInstance() {
        if (instance == null) {
            synchronized (PangleSdkManager.class) {
                if (instance == null) {
                    instance = new PangleSdkManager();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, Runnable runnable) {
        // When the SDK is already initialized the runnable is not run; PangleRewardedAdHelper
        // checks isInitialized first and runs its own task in that case.
        if (!isInitialized()) {
            String appId = RemoteConfig.getString("Appid", "");
            AdLog.debug("pangle Appid ，" + appId);
            // An empty app id skips initialization entirely, and the runnable is dropped.
            if (!TextUtils.isEmpty(appId)) {
                SharedPreferences prefs = ConsentManager2.getInstance(context).getPrefs();
                // Uses 1 as the consent value when none has been stored.
                int gdpr = prefs.getInt("pref_custom_consent_string", 1);
                AdLog.debug("pangle Max gdpr ，" + gdpr);
                PAGConfig pagConfig = new PAGConfig.Builder()
                        .appId(appId)
                        .debugLog(AdsManager.getInstance().isMuted())
                        .supportMultiProcess(false)
                        .setPAConsent(gdpr)
                        .build();

                initStartTime = System.currentTimeMillis();
                AdLog.debug("Pangle init " + appId);
                PAGSdk.init(context, pagConfig, new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {

                        AdEventReporter.reportInitPangleSdk(
                                System.currentTimeMillis() - initStartTime,
                                AppUtils.isWebViewInstalled(context),
                                null);

                        AdLog.debug("Pangle init success " + appId);
                        initialized = true;
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        AdEventReporter.reportInitPangleSdk(
                                System.currentTimeMillis() - initStartTime,
                                AppUtils.isWebViewInstalled(context), msg);

                        AdLog.debug("Pangle init fail " + msg);
                        // The runnable is not run on failure, so a waiting load starts only after
                        // a later init succeeds.
                        initialized = false;
                    }
                });
            }
        }
    }
}
