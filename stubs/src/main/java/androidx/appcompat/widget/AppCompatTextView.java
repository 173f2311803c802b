// Stand-in for AndroidX AppCompat's text view (the real one needs AppCompat's resources and
// theme): a plain TextView under AppCompat's name, for layouts that name it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
