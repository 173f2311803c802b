/*
 * Checks the consent flow of a game started under a German default locale, along two paths. With
 * the manifest unchanged, Google's form is shown. With the AdMob application ID removed from the
 * manifest metadata, the app's own partner-list dialog (ConsentDialog2) and detail dialog
 * (ConsentDialog) are shown instead. Each test records the values passed to the initialize
 * callback in results and counts dismiss callbacks in dismissed. The test then asserts on both
 * along with log lines. The JVM-wide default locale is captured when the test object is built and
 * put back after each test.
 */
package com.welsalin.block88;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ads3.ConsentDialog;
import app.ads3.ConsentDialog2;
import app.ads3.ConsentManager;
import app.ads3.ConsentManager2;
import consent.GdprTool;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured before startConsentFlow changes the default, because Locale.setDefault affects
     * every later test in the same JVM.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Receives each value ConsentManager.initialize passes to its callback; both tests expect
     * exactly one true.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Counts calls to the onDismiss runnables given to showConsent.
     */
    private int dismissed;

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The game starts in Germany, then asks for the user's consent. */
    private AppActivity startConsentFlow() {
        // The locale is set before the activity launches so the game and the consent manager see
        // it from their first call.
        Locale.setDefault(Locale.GERMANY);
        AppActivity game = launch(new Intent(app, AppActivity.class)).get();
        // The GdprTool overrides nothing, and results::add records the outcome of initialization.
        ConsentManager.initialize(game, new GdprTool() { }, "https://example.org/privacy", results::add);
        // Initialization finishes on the main looper, so results and the init log line are only
        // filled after this idle.
        idle();
        return game;
    }

    @Test
    public void googlesFormWhenConsentIsRequired() {
        AppActivity game = startConsentFlow();
        assertEquals(Collections.singletonList(true), results);
        assertEquals(1, logged("FA", "event show_sdk_consent_init"));
        // Returns true here because a form is shown; the dismiss callback has run once after the
        // following idle.
        assertTrue(ConsentManager.INSTANCE.showConsent(game, false, () -> dismissed++));
        idle();
        assertEquals(1, logged("UMP", "consent form shown"));
        assertEquals(1, dismissed);
    }

    @Test
    public void maxPathWithTheAppsOwnDialogs() {
        // Removing this key from the package's manifest metadata is what sends the flow to the
        // app's own dialogs in this test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .remove("com.google.android.gms.ads.APPLICATION_ID");
        AppActivity game = startConsentFlow();
        assertEquals(Collections.singletonList(true), results);

        // the partner list: links, and save without consent
        assertTrue(ConsentManager.INSTANCE.showConsent(game, true, () -> dismissed++));
        Dialog partners = ShadowDialog.getLatestDialog();
        assertTrue(partners instanceof ConsentDialog2);
        ListView links = partners.findViewById(com.prilaren.R.id.consent_list);
        // The list holds two entries; the one at index 1 is a link to AppLovin's privacy page.
        assertEquals(2, links.getAdapter().getCount());
        TextView link = (TextView) links.getAdapter().getView(1, null, links);
        assertEquals("https://www.applovin.com/privacy/", link.getText().toString());
        Spanned text = (Spanned) ((TextView) partners.findViewById(com.prilaren.R.id.consent_text)).getText();
        // Exactly one clickable span is expected in the consent text, the privacy-policy link.
        assertEquals(1, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // the policy link on a device with no browser
        shadowOf((Application) app).checkActivities(true);
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(partners.findViewById(com.prilaren.R.id.consent_text));
        shadowOf((Application) app).checkActivities(false);
        assertEquals(app.getString(com.prilaren.R.string.cta_error_no_browser), ShadowToast.getTextOfLatestToast());
        ((CheckBox) partners.findViewById(com.prilaren.R.id.consent_checkbox)).setChecked(false);
        // Saving with the box unchecked must log "user consent false" once and dismiss once.
        partners.findViewById(com.prilaren.R.id.consent_save).performClick();
        assertEquals(1, logged("AppLovinSdk", "user consent false"));
        assertEquals(1, dismissed);
        // Once a choice is saved, showConsent shows nothing and returns false, and dismissed stays
        // at 1.
        assertFalse(ConsentManager.INSTANCE.showConsent(game, false, () -> dismissed++));

        // no choice saved: the detail dialog, whose options lead back to the list
        ConsentManager2.getInstance(app).getPrefs().edit().remove("pref_custom_consent_string").commit();
        assertTrue(ConsentManager.INSTANCE.showConsent(game, false, () -> dismissed++));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof ConsentDialog);
        clickButton(detail, com.prilaren.R.string.consent_options);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof ConsentDialog2);
        ((CheckBox) list.findViewById(com.prilaren.R.id.consent_checkbox)).setChecked(false);
        // Back saves the unchecked box again, giving a second "user consent false", and returns to
        // a detail dialog rather than dismissing.
        list.findViewById(com.prilaren.R.id.consent_back).performClick();
        assertEquals(2, logged("AppLovinSdk", "user consent false"));
        // the last choice saved is the one applied
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ConsentDialog);
        // Accepting there applies true and ends the flow; dismissed is now 2 because the back step
        // did not dismiss.
        clickButton(again, com.prilaren.R.string.consent_accept);
        assertEquals(1, logged("AppLovinSdk", "user consent true"));
        assertEquals(2, dismissed);
    }

    /**
     * Only looks at the direct children of the first child of the dialog's content view, comparing
     * button text with the resource string; the first match is clicked, and no match fails the
     * test.
     */
    private static void clickButton(Dialog dialog, int text) {
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof android.widget.Button
                    && ((android.widget.Button) layout.getChildAt(i)).getText().toString().equals(dialog.getContext().getString(text))) {
                layout.getChildAt(i).performClick();
                return;
            }
        }
        fail("no button " + dialog.getContext().getString(text));
    }
}
