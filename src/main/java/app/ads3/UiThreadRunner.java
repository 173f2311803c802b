/*
 * Hands each Runnable to AppLovinSdkUtils.runOnUiThread to run on the main thread.
 */
package app.ads3;

import com.applovin.sdk.AppLovinSdkUtils;

public class UiThreadRunner {
    public void runOnUi(Runnable action) {
        AppLovinSdkUtils.runOnUiThread(action);
    }
}
