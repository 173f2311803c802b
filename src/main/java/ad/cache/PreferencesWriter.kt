package ad.cache

import androidx.datastore.preferences.core.MutablePreferences
import tech.jalvalor.core_sdk.core.CacheEntry

/** Writes a [CacheEntry] as JSON into the preferences under the [PreferencesStore.settingsPrefKey] key. */
class PreferencesWriter(
    private val preferences: MutablePreferences,
    private val config: CacheEntry
) {
    fun write() {
        // Replaces any earlier value under this key with the whole entry as one JSON string.
        preferences[PreferencesStore.settingsPrefKey] =
            PreferencesStore.json.encodeToString(CacheEntry.serializer(), config)
    }
}
