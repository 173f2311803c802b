package ad.cache

import android.net.ConnectivityManager

/** The monitor's fallback network callback; it reacts to nothing by itself. */
class StateCallback(private val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback()
