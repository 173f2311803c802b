// Stand-in for the Smaato SDK's handler helper.
package com.smaato.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerCompat {
    public static Handler create(Looper looper) {
        return new Handler(looper);
    }
}
