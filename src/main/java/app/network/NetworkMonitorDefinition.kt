/*
 * Koin definition lambda: it takes the Android context from the scope, gets the
 * ConnectivityManager system service, and returns a monitor as Any, so callers must cast it.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Picks the connectivity monitor implementation by API level.
object NetworkMonitorDefinition : ((Scope, ParametersHolder) -> Any) {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val context: Context = scope.androidContext()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 24 (N) and above gets ConnectivityNetworkMonitor; older devices get
        // ConnectivityBroadcastMonitor, which also receives the context.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityNetworkMonitor(manager)
        } else {
            ConnectivityBroadcastMonitor(context, manager)
        }
    }
}
