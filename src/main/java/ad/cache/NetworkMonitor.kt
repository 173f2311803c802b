/*
 * Runs a callback once internet access is available. If the device is already online at
 * construction, the callback fires at once; otherwise a network callback is registered for
 * networks with internet capability. stopMonitoring unregisters that callback and fires the
 * callback, but only while a connection is present.
 */
package ad.cache

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import callbacks.CallbackNoParam
import errors.toLogMessage

class NetworkMonitor(
    val context: Context,
    val callback: CallbackNoParam
) {

    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val networkCallback = NetworkAvailableCallback(this)
    val fallbackCallback = StateCallback(this)

    fun startMonitoring() {
        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        } catch (e: Throwable) {
            AdLogger.logError(e.toLogMessage(), "startMonitoring_EXCEPTION")
        }
    }

    companion object {

        @JvmStatic
        fun stopMonitoring(networkMonitor: NetworkMonitor) {
            // When offline, nothing happens: the network callback stays registered and the
            // callback is not invoked.
            val isInternetAvailable = NetworkUtils.isInternetAvailable(networkMonitor.context)
            if (isInternetAvailable) {
                try {
                    networkMonitor.connectivityManager.unregisterNetworkCallback(networkMonitor.networkCallback)
                } catch (e: Throwable) {
                    AdLogger.logError(e.toLogMessage(), "stopMonitoring_EXCEPTION")
                }
                // Runs even if unregistering threw, since that failure is only logged.
                networkMonitor.callback.invoke()
            }
        }
    }

    /**
     * Placed after the property declarations so connectivityManager and networkCallback are
     * initialized before startMonitoring uses them, because Kotlin runs initializers and init
     * blocks in textual order.
     */
    init {
        if (NetworkUtils.isInternetAvailable(context)) {
            callback.invoke()
        } else {
            startMonitoring()
        }
    }
}
