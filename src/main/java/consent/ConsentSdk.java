package consent;

import android.app.Activity;

import app.ads3.ConsentManager2;

/** Sets up the consent store before a consent flow. */
public final class ConsentSdk {
    public static void initialize(Activity activity) {
        ConsentManager2.getInstance(activity);
    }
}
