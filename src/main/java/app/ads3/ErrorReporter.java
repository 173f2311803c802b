package app.ads3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad restriction that the remote config last sent, so that it holds from the next start
 * on, and the log level: from level 1 up the ad SDK logs.
 */
public class ErrorReporter {
    private static ErrorReporter instance;
    private SharedPreferences prefs;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences("ox_ad_restrict", Context.MODE_PRIVATE);
        }
    }

    public void setLogLevel(int level) {
        AdLog.enabled = level > 0;
    }

    public String read() {
        return prefs == null ? "" : prefs.getString("restrict", "");
    }

    public void save(String restrict) {
        if (prefs != null) {
            prefs.edit().putString("restrict", restrict).apply();
        }
    }
}
