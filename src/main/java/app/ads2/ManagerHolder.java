/*
 * Lazily creates one ImageLoader through AdManagerFactory and caches it in a volatile static
 * field. getManager returns the cached value without locking. When the field is empty it falls
 * back to the synchronized createManager, which checks the field again, so racing first callers
 * share one non-null result.
 */
package app.ads2;

import android.content.Context;

public final class ManagerHolder {
    public static final ManagerHolder instance = new ManagerHolder();

    private static volatile ImageLoader cachedManager;

    public static final ImageLoader getManager(Context context) {
        ImageLoader current = cachedManager;
        return current == null ? instance.createManager(context) : current;
    }

    private synchronized ImageLoader createManager(Context context) {
        ImageLoader current = cachedManager;
        if (current != null) {
            return current;
        }

        ImageLoader managerInstance = AdManagerFactory.create(context);
        cachedManager = managerInstance;
        return managerInstance;
    }

    private ManagerHolder() {
    }
}
