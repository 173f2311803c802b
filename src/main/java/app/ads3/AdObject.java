package app.ads3;

import android.app.Activity;
import android.view.View;

/** A loaded native ad that the native interstitial screen shows. */
public interface AdObject {
    View buildAdView(Activity activity);

    View getAdView();

    void onAdClosed();

    void destroy();
}
