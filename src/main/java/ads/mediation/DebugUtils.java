package ads.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class DebugUtils {
    /**
     * Checks whether the application is debuggable
     * @param context context of the application
     */
    public static boolean isDebuggable(Context context) {
      // A null context reports not debuggable instead of throwing. Only the FLAG_DEBUGGABLE bit is
      // tested.
      return (context != null) && (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
