/*
 * No-op defaults for every ad lifecycle callback, so a subclass overrides only the events it
 * needs.
 */
package app.ads3;

public abstract class AdLifecycleAdapter {

    public void onAdLoaded() {
    }

    public void onAdFailed(String errorCode, String errorMessage) {
    }

    public void onAdShown() {
    }

    public void onAdFailedToShow(String errorCode, String errorMessage) {
    }

    public void onAdDismissed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
