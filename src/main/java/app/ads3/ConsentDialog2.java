/*
 * Shows a non-cancelable consent dialog with a checkbox, a description that may contain a link,
 * and a list of URLs that open in a browser. The checkbox starts from the consent value stored in
 * ConsentManager2's preferences, and both buttons write the checkbox state back through
 * saveConsent before dismissing. Save always hands control back to
 * ConsentManager2.onDialogDismissed. Back does so only when the manager's custom consent flag is
 * set, and otherwise opens a ConsentDialog. Analytics events are dispatched when the dialog is
 * shown, on each button press and for each saved choice.
 */
package app.ads3;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import ads.analytics.AdEventReporter;

import com.prilaren.R;
import com.safedk.android.utils.Logger;

/**
 * 配置弹窗自定义UI
 */
public class ConsentDialog2 extends Dialog {
    public final CheckBox consentCheckBox;
    /**
     * Stored consent choice, where 1 means accepted and 0 means rejected; both buttons overwrite
     * it from the checkbox before saving.
     */
    public int selectedConsent;


    public ConsentDialog2(final Context context) {
        super(context, R.style.theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.consent_layout);
        // With cancelling and outside touches disabled, only the back and save buttons can close
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // An absent preference reads as 1, so a first-time user sees the box already checked.
        selectedConsent = ConsentManager2.getInstance(context).getPrefs().getInt("pref_custom_consent_string", 1);
        // A stored -1 is also shown as checked, the same as accepted.
        boolean consent = selectedConsent == 1 || selectedConsent == -1;

        consentCheckBox = (CheckBox) findViewById(R.id.consent_checkbox);
        consentCheckBox.setChecked(consent);

        TextView text = (TextView) findViewById(R.id.consent_text);
        text.setText(buildConsentText(context));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        final ListView list = findViewById(R.id.consent_list);
        final UnderlinedArrayAdapter adapter = new UnderlinedArrayAdapter(context, R.layout.consent_list_item, context.getResources().getStringArray(R.array.consent_urls));
        list.setAdapter(adapter);
        AdEventReporter.dispatchEvent("show_sdk_consent_option", null);
        // Each list entry is itself a URL string from the consent_urls array and is opened with
        // ACTION_VIEW; if no app can handle it, a toast is shown instead of crashing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            final String item = adapter.getItem(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(item));
            try {
                startActivity(context, intent);
            } catch (ActivityNotFoundException err) {
                Toast.makeText(context, context.getString(R.string.cta_error_no_browser), Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.consent_back).setOnClickListener(v -> {
            AdEventReporter.dispatchEvent("click_sdk_consent_back_key", null);
            // The checkbox state is saved before choosing where to go next, so the stored value is
            // updated whichever branch follows.
            saveConsent(selectedConsent = consentCheckBox.isChecked() ? 1 : 0);
            if (ConsentManager2.getInstance(context).getCustomConsentFlag()) {
                ConsentManager2.getInstance(context).onDialogDismissed();
            } else {
                new ConsentDialog(context).show();
            }
            ConsentDialog2.this.dismiss();
        });
        findViewById(R.id.consent_save).setOnClickListener(v -> {
            if (consentCheckBox.isChecked()) {
                AdEventReporter.dispatchEvent("click_sdk_consent_save_accept", null);
            } else {
                AdEventReporter.dispatchEvent("click_sdk_consent_save_reject", null);
            }
            saveConsent(selectedConsent = consentCheckBox.isChecked() ? 1 : 0); // 1 yes, 0 no
            ConsentManager2.getInstance(context).onDialogDismissed();
            ConsentDialog2.this.dismiss();
        });
    }

    /**
     * Returns the plain description when ConsentManager2 has no consent URL. Otherwise it looks
     * for the link_text string inside the description and, if found, makes that range underlined,
     * link-coloured and clickable to open the URL. If link_text does not occur, the text comes
     * back without spans.
     */
    public final SpannableString buildConsentText(Context context) {
        final String desc = context.getString(R.string.consent_desc);
        String url = ConsentManager2.getConsentString();
        if (TextUtils.isEmpty(url)) {
            return new SpannableString(desc);
        }
        final SpannableString ss = new SpannableString(desc);
        final String linkText = context.getString(R.string.link_text);
        final int startIndex = desc.indexOf(linkText);
        // endIndex is only used once startIndex is known to be valid; e.g. link text found at
        // index 20 with length 8 covers the range [20, 28).
        final int endIndex = startIndex + linkText.length();
        if (startIndex != -1) {
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(uri);
                    try {
                        startActivity(context, intent);
                    } catch (ActivityNotFoundException err) {
                        Toast.makeText(context, context.getString(R.string.cta_error_no_browser), Toast.LENGTH_LONG).show();
                    }
                }
            };
            ss.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.linkColor)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Renders every list item fully underlined so that the URLs read as links.
     */
    public static class UnderlinedArrayAdapter extends ArrayAdapter<String> {
        public UnderlinedArrayAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            // The root view of the item layout must be an AppCompatTextView, or this cast throws
            // ClassCastException.
            final AppCompatTextView text = (AppCompatTextView) view;
            final SpannableString spannableString = new SpannableString(getItem(position));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text.setText(spannableString);
            return view;
        }
    }

    /**
     * Reports yes only for 1 and no for any other value, then writes the value with apply(), which
     * updates memory at once and disk asynchronously. Nothing is written if the manager returns no
     * preferences.
     */
    public final void saveConsent(final int selectedConsent) {
        if (selectedConsent == 1) {
            AdEventReporter.dispatchEvent("consent_gdpr_yes", null);
        } else {
            AdEventReporter.dispatchEvent("consent_gdpr_no", null);
        }
        final SharedPreferences prefs = ConsentManager2.getInstance(getContext()).getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            final int oldValue = prefs.getInt("pref_custom_consent_string", -1);
            if (oldValue == -1 && selectedConsent == -1) {
                editor.remove("pref_custom_consent_string").apply();
            }
            editor.putInt("pref_custom_consent_string", selectedConsent).apply();
        }
    }

    // 记录调用日志后启动Activity，intent为空时不处理
    public static void startActivity(Context context, Intent intent) {
        // Exceptions from context.startActivity, such as ActivityNotFoundException when nothing
        // handles the intent, propagate to the callers, which catch that case and show a toast.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
