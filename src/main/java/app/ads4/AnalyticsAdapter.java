/*
 * Abstract analytics hook that reports a version, logs named events and creates AdLtvEvent
 * objects.
 */
package app.ads4;

import android.os.Bundle;

public abstract class AnalyticsAdapter {
   public abstract int getVersion();

   public abstract void logEvent(String name, Bundle bundle);

   public abstract AdLtvEvent newEvent();
}
