/*
 * Answers every DataStore corruption exception with empty preferences, so the caller gets no
 * stored values and the exception's details are dropped.
 */
package ad.cache

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

internal object PreferencesCorruptionHandler : Function1<CorruptionException, Preferences> {
    override fun invoke(exception: CorruptionException): Preferences = emptyPreferences()
}
