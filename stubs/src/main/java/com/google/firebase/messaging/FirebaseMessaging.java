// Stand-in for Firebase Cloud Messaging's client: the registration token is made on this device
// and kept until it is deleted.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Tokens are a random UUID's 32 hex characters, ready at once; auto-init defaults to true,
 * ignoring the manifest's firebase_messaging_auto_init_enabled flag that Firebase reads.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public Task<String> getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        prefs().edit().remove("token").apply();
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) {
        prefs().edit().putBoolean("auto_init", enabled).apply();
    }

    public boolean isAutoInitEnabled() {
        return prefs().getBoolean("auto_init", true);
    }
}
