// Network state from the connectivity broadcast (before API 24)
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import network.NetworkStateObserver

class ConnectivityBroadcastMonitor(context: Context, manager: ConnectivityManager) : NetworkStateObserver() {
    init {
        context.registerReceiver(object : BroadcastReceiver() {
            // Each broadcast re-reads the active network. No active network counts as
            // disconnected.
            override fun onReceive(context: Context, intent: Intent) = notifyState(manager.activeNetworkInfo?.isConnected == true)
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
