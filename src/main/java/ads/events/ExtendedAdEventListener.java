/*
 * Two marker interfaces that extend AdEventListener and declare no methods of their own.
 */
package ads.events;

import app.ads3.AdEventListener;

public interface ExtendedAdEventListener extends AdEventListener {
    public interface NestedAdEventListener extends AdEventListener {
    }
}
