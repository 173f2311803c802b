/*
 * Starts an activity after logging the call through SafeDK's Logger.
 */
package app.ads3;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/** Activity starts under the names that SafeDK's instrumentation gives them. */
public final class SafeAppXBridge {
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged but not started, so this call returns instead of passing null to
        // startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
