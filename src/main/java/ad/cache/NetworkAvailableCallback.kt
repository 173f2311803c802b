/*
 * A network callback that passes its NetworkMonitor to NetworkMonitor.stopMonitoring as soon as a
 * network becomes available.
 */
package ad.cache

import android.net.ConnectivityManager
import android.net.Network

class NetworkAvailableCallback(private val manager: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        NetworkMonitor.stopMonitoring(manager)
    }
}
