/*
 * Returns the Firebase apps initialized in this process, as reported by FirebaseApp.getApps.
 */
package app.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class FirebaseApps {
    public static List<FirebaseApp> getApps(Context context) {
        return FirebaseApp.getApps(context);
    }
}
