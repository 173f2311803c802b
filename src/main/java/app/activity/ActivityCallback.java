package app.activity;

import android.content.Intent;

/** Receives activity results that the game activity does not handle itself. */
public interface ActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
