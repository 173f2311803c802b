/*
 * Callback for the end of ad SDK initialization, which AdsManager may also call itself.
 */
package app.ads4;

public interface InitializationListener {
   void onInitializationComplete();
}
