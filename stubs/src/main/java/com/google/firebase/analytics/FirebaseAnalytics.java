// Stand-in for Firebase Analytics: events and user properties go to the Android log (tag FA); the
// app instance id is made on this device and kept.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAnalytics {
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        Log.i("FA", "user property " + name + "=" + value);
    }
}
