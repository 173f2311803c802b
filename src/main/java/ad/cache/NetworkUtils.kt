/*
 * Reports whether the active network has internet capability, returning false when there is no
 * active network or no capabilities for it.
 */
package ad.cache

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import errors.toLogMessage

object NetworkUtils {

    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Throwable) {
            if (e !is SecurityException) AdLogger.logError(e.toLogMessage(), "IS_INTERNET_AVAILABLE_EXCEPTION")
            // Any exception counts as available, and a SecurityException, such as from a missing
            // network-state permission, is not logged.
            true
        }
    }
}
