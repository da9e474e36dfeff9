// Network state from the default network's callback (API 24+)
package app.network

import android.net.ConnectivityManager
import android.net.Network
import network.NetworkStateObserver

class ConnectivityNetworkMonitor(manager: ConnectivityManager) : NetworkStateObserver() {
    init {
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // Tracks only the system default network: gaining one reports online, losing it
            // reports offline.
            override fun onAvailable(network: Network) = notifyState(true)
            override fun onLost(network: Network) = notifyState(false)
        })
    }
}
