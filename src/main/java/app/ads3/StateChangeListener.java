/*
 * Declares one callback that receives the new boolean state.
 */
package app.ads3;

public interface StateChangeListener {

    void onStateChanged(boolean newState);
}
