// Stand-in for the Smaato SDK's lifecycle of an ad's owner: once destroyed, the owner's ads
// deliver nothing more.
package com.smaato.sdk.core.lifecycle;

public class LifecycleAdapter {
    private volatile boolean destroyed;

    public LifecycleAdapter(Object owner) {
    }

    public void onResume() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
