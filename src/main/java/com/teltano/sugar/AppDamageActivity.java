package com.teltano.sugar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.welsalin.block88.R;

/** Shown when the game's native libraries failed to load: the app has to be installed again. */
public class AppDamageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.app_damaged);
        setContentView(text);
    }
}
