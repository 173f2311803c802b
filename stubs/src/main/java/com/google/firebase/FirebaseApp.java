// Stand-in for Firebase's app registry. As Firebase's own start-up does, the default app exists
// when the app's resources carry a google_app_id string.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Only getApps makes the default app, so getInstance throws until getApps has run, where
 * Firebase's start-up makes it earlier.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        Context app = context.getApplicationContext();
        if (defaultApp == null || defaultApp.context != app) {
            int id = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
            defaultApp = id == 0 || app.getString(id).isEmpty() ? null : new FirebaseApp(app);
        }
        return defaultApp == null ? Collections.emptyList() : Collections.singletonList(defaultApp);
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
