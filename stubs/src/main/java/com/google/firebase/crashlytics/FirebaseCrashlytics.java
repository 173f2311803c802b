// Stand-in for Firebase Crashlytics: the user id and custom keys are logged (tag
// Crashlytics). Like Crashlytics, it needs the default Firebase app.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public void setUserId(String id) {
        setCustomKey("user_id", id);
    }

    public void setCustomKey(String key, String value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
