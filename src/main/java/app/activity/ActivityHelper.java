package app.activity;

import android.content.Intent;

import com.teltano.sugar.SugarActivity;

/** Hands a result to the callback registered for its request code, if any. */
public class ActivityHelper implements ActivityCallback {
    private final SugarActivity activity;

    public ActivityHelper(SugarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityCallback callback = activity.getCallback(requestCode);
        if (callback != null && callback != this) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
