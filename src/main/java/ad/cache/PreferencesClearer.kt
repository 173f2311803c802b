/*
 * Removes just PreferencesStore.dataKey, leaving every other stored key.
 */
package ad.cache

import androidx.datastore.preferences.core.MutablePreferences

internal object PreferencesClearer {
    fun clear(prefs: MutablePreferences) { prefs.remove(PreferencesStore.dataKey) }
}
