/*
 * Builds the consent dialog in code as a vertical layout with a description and two buttons. The
 * user has to choose one of them, because the dialog cannot be cancelled.
 */
package app.ads3;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.R;

/**
 * The consent detail dialog: accepting stores consent (1); the options open the partner list.
 */
public class ConsentDialog extends Dialog {
    public ConsentDialog(Context context) {
        super(context, R.style.theme);
        // Without this, back or a touch outside could close the dialog with no choice stored.
        setCancelable(false);
        ConsentManager2.getInstance(context).registerPrefsListener();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(R.string.consent_desc);
        layout.addView(text);
        Button accept = new Button(context);
        accept.setText(R.string.consent_accept);
        accept.setOnClickListener(v -> {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a read inside onDialogDismissed already returns 1.
            ConsentManager2.getInstance(context).getPrefs().edit().putInt("pref_custom_consent_string", 1).apply();
            ConsentManager2.getInstance(context).onDialogDismissed();
            dismiss();
        });
        layout.addView(accept);
        Button options = new Button(context);
        options.setText(R.string.consent_options);
        options.setOnClickListener(v -> {
            // The second dialog is shown before this one is dismissed, and nothing is stored on
            // this path; the choice is left to ConsentDialog2.
            new ConsentDialog2(context).show();
            dismiss();
        });
        layout.addView(options);
        setContentView(layout);
    }
}
