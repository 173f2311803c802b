/*
 * Keeps one process-wide consent helper that shows a consent dialog and waits for the dialog to
 * write an int under pref_custom_consent_string. It then turns that choice into an AdsManager data
 * opt-out setting. Showing a dialog stores the dismiss callback, marks the dialog as showing and
 * registers this object as a preferences listener. The first change to that key applies the choice
 * and unregisters the listener again. onDialogDismissed clears the showing flag and runs the
 * stored callback.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.ads4.AdsManager;

public class ConsentManager2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static volatile ConsentManager2 instance = null;

    /**
     * Application context, so the singleton keeps no Activity alive.
     */
    public final Context appContext;

    public final SharedPreferences prefs;

    public final Set listeners = new HashSet();

    public boolean customConsentFlag = false;

    public boolean dialogShowing = false;

    public DismissCallback dismissCallback;

    public ConsentManager2(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = this.appContext.getSharedPreferences("prilaren_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used; later
     * contexts are ignored.
     */
    public static ConsentManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentManager2.class) {
                if (instance == null) {
                    instance = new ConsentManager2(context);
                }
            }
        }

        return instance;
    }

    public static String getConsentString() {
        return ConsentManager.INSTANCE.getAdUnitId();
    }

    /**
     * A stored choice of 1 leads here and sets data opt-out to true. disableConsent below is
     * reached on 0 and sets it to false.
     */
    public final void enableConsent() {
        AdsManager.getInstance().setDataOptOut(true, this.appContext);
    }

    public final void disableConsent() {
        AdsManager.getInstance().setDataOptOut(false, this.appContext);
    }

    /**
     * The callback is stored before the dialog is shown and replaces any earlier one. The listener
     * is registered so the dialog's write to preferences is picked up.
     */
    public void showDetailDialog(Activity activity, DismissCallback callback) {
        this.dismissCallback = callback;
        new ConsentDialog(activity).show();
        this.dialogShowing = true;
        this.registerPrefsListener();
    }

    public void showConsentDialog(Activity activity, DismissCallback callback) {
        this.dismissCallback = callback;
        new ConsentDialog2(activity).show();
        this.dialogShowing = true;
        this.registerPrefsListener();
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public boolean getCustomConsentFlag() {
        return this.customConsentFlag;
    }

    public void setCustomConsentFlag(boolean flag) {
        this.customConsentFlag = flag;
    }

    /**
     * True while no choice is stored, since -1 is the default for the read.
     */
    public boolean needsCustomConsent() {
        return this.prefs != null && this.prefs.getInt("pref_custom_consent_string", -1) == -1;
    }

    public boolean isDialogShowing() {
        return this.dialogShowing;
    }

    public void onDialogDismissed() {
        this.dialogShowing = false;
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }

    }

    public final void registerPrefsListener() {
        if (this.prefs != null) {
            this.prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public final void unregisterPrefsListener() {
        if (this.prefs != null) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_custom_consent_string".equals(key)) {
            int val = this.prefs.getInt("pref_custom_consent_string", -1);
            // Values other than 0 and 1 leave the opt-out setting untouched.
            switch (val) {
                case 0:
                    this.disableConsent();
                    break;
                case 1:
                    this.enableConsent();
            }

            synchronized (this) {
                Iterator iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    NullGuard.requireNull(iterator.next());
                    switch (val) {
                        case -1:
                            throw null;
                        case 0:
                            throw null;
                        case 1:
                            throw null;
                    }
                }
            }

            // Unregistering here makes the listener one-shot: a later change is ignored until
            // another dialog is shown.
            this.unregisterPrefsListener();
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
