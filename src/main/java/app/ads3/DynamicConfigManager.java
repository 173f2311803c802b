/*
 * Lazily creates one shared instance and keeps the application context from the first initialize
 * call. Both methods are synchronized, so concurrent callers get the same instance and the same
 * context.
 */
package app.ads3;

import android.content.Context;

/** The ad SDK's dynamic configuration; set up once with the app's context. */
public class DynamicConfigManager {
    private static DynamicConfigManager instance;
    private Context context;

    public static synchronized DynamicConfigManager getInstance() {
        if (instance == null) {
            instance = new DynamicConfigManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        // Later calls are ignored, even when they pass a different context.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            AdLog.debugWithTag("DynamicConfigManager", "initialized");
        }
    }
}
