package ad.cache

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import tech.jalvalor.core_sdk.CrackleSdk

/**
 * Haalt de instellingen op, initialiseert de SDK's die daarbij nieuw zijn
 * ingeschakeld en slaat de meegegeven app-instellingen op.
 */
class CrackleInitializer(
    private val context: Context,
    private val settingsKey: String,
    private val appSettingsJson: String
) {
    suspend fun initialize() {
        try {
            // Bewaar de huidige SDK-set om na het ophalen te kunnen vergelijken
            val sdkSettings = SdkConfigHolder.settings.sdks

            val preferencesStore = PreferencesStore(context)
            // Read sdkSettings before this load; if the load replaces the settings, the filter
            // below compares the new set with the old one.
            preferencesStore.loadSettings(settingsKey)

            // Alleen SDK's die nog niet in de vorige set stonden worden geïnitialiseerd
            val selectedSdkList = SdkConfigHolder.settings.sdks.items.filter { it !in sdkSettings.items }

            CrackleSdk.prepare()
            CrackleSdk.initSdks(context, selectedSdkList)

            // A volume of exactly 1.0 needs no per-SSP call. It goes to every SDK of the loaded
            // set, including the newly enabled ones.
            if (SdkConfigHolder.settings.appVolume != 1.0) {
                SdkConfigHolder.settings.sdks.items.forEach {
                    SdkConfigHolder.ssps[it]?.setAppVolume(
                        context, SdkConfigHolder.settings.appVolume
                    )
                }
            }

            // Een lege array of lege tekst levert niets op om op te slaan
            val skipSave = appSettingsJson == "[]" || appSettingsJson.isEmpty()
            if (skipSave) {
                return
            }

            // Enabled only when there is something to save; an empty input leaves the flag
            // unchanged.
            SdkConfigHolder.appSettingsState.enabled = true

            preferencesStore.saveAppSettings(appSettingsJson)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Any other failure, including during SDK init, is logged under settingsKey and
            // followed by cleanup, and the save is skipped. A cancellation reaches the caller.
            AdLogger.logException(t.stackTraceToString(), "FIREBASE_APP_SETTINGS_EXCEPTION", settingsKey)
            SdkCleanup.cleanUp(context)
        }
    }
}
