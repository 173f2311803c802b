/*
 * Creates a PreferencesStore for the activity and initializes it.
 */
package ad.cache

import android.app.Activity

internal suspend fun initAds(activity: Activity) {
    val prefs = PreferencesStore(activity)
    prefs.initialize()
}
