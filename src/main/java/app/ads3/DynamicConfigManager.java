package app.ads3;

import android.content.Context;

/** The ad SDK's dynamic configuration; set up once with the app's context. */
public class DynamicConfigManager {
    private static final DynamicConfigManager instance = new DynamicConfigManager();
    private Context context;

    public static DynamicConfigManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            AdLog.debugWithTag("DynamicConfigManager", "initialized");
        }
    }
}
