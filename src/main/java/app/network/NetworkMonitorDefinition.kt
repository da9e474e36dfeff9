package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import r8.ConnectivityBroadcastMonitor
import r8.ConnectivityNetworkMonitor

// Picks the connectivity monitor implementation by API level.
object NetworkMonitorDefinition : ((lc.a_2, ic.a_2) -> Any) {
    override operator fun invoke(scope: lc.a_2, parameters: ic.a_2): Any {
        val context: Context = pa.a_2.a(scope)
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityNetworkMonitor(manager)
        } else {
            ConnectivityBroadcastMonitor(context, manager)
        }
    }
}
