package ad.cache

import android.os.Build

/** Controleert of de huidige Android-versie op de lijst met geblokkeerde versies staat. */
object AndroidVersionChecker {
    /**
     * Geeft true terug als de hoofdversie van Build.VERSION.RELEASE geblokkeerd is,
     * en ook wanneer de vergelijking een uitzondering werpt.
     */
    fun isAndroidVersionBlocked(): Boolean {
        val version = try {
            // Only the major part is compared; for example "13.1" becomes "13".
            Build.VERSION.RELEASE.substringBefore(".")
        } catch (e: Throwable) {
            "6"
        }
        return try {
            SdkConfigHolder.settings.blockedAndroidVersions.items.contains(version)
        } catch (t: Throwable) {
            AdLogger.logException(
                t.stackTraceToString(),
                "ANDROID_VERSION_BLOCKED_EXCEPTION"
            )
            // An unreadable block list counts as blocked.
            true
        }
    }
}
