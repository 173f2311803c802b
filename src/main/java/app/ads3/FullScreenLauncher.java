/*
 * Default methods that open the fullscreen ad helper activity, passing the caller's tag as the
 * "tag" extra, and that close it by sending a finish broadcast. Both log under that tag and do
 * nothing when the context is null.
 */
package app.ads3;

import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

public interface FullScreenLauncher {
  default void launchFullScreenHelper(Context context, String tag) {
    if (context != null) {
      AdLog.debugWithTag(tag, "start fullscreen ad helper activity.");
      Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
      intent.putExtra("tag", tag);
      SafeAppXBridge.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
    }
  }

  default void finishFullScreenHelper(Context context, String tag) {
    if (context != null) {
      AdLog.debugWithTag(tag, "finish fullscreen ad helper activity.");
      Intent intent = new Intent("com.prilaren.intent.ACTION_FINISH");
      context.sendBroadcast(intent);
    }
  }
}
