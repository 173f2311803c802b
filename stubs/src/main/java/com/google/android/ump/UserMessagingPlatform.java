// Stand-in for Google's User Messaging Platform (no consent server): like the real one, it needs
// the AdMob app id in the manifest; consent is required on a device set to a country of the
// European Economic Area or the UK. A form that is shown is
// answered at once: the user gives consent and the form closes.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    private static ConsentInformation information;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        if (information == null || information.context != app) {
            information = new ConsentInformation(app);
        }
        return information;
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        show(activity, listener);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            show(activity, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }
    }

    private static void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i("UMP", "consent form shown");
        getConsentInformation(activity).status = ConsentInformation.ConsentStatus.OBTAINED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
