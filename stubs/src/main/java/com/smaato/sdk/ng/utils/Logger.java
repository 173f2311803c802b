// Stand-in for the Smaato SDK's logger.
package com.smaato.sdk.ng.utils;

import android.util.Log;

public class Logger {
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
