/*
 * Shows a socket connection status in the activity's status banner. On disconnect or error it
 * first checks device connectivity, switching to NO_INTERNET when offline, and marks every
 * phone-viewer camera as off. It then sets the banner's text and colour and shows the banner. Only
 * for SOCKET_IO_CONNECT does it post a ConnectionTimeoutRunnable to the main looper three seconds
 * later.
 */
package com.fenretec.camera.activity.viewer

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.fenretec.camera.R
import com.fenretec.camera.models.ItemPhoneViewerData
import com.fenretec.camera.models.StatusConnection
import kotlinx.coroutines.CoroutineScope
import util.ConnectionTimeoutRunnable

class UpdateStateConnectionCoroutine(
    private val it: StatusConnection,
    private val activity: ListCameraActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Stays true only for SOCKET_IO_CONNECT, because every other branch of the when below
        // clears it, so the delayed runnable is scheduled only after a connect.
        var resetConnectionCheckIndicator = true
        var newState = it

        if (newState == StatusConnection.SOCKET_IO_DISCONNECT || newState == StatusConnection.SOCKET_IO_ERROR) {
            var haveInternet = false

            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // ConnectivityManager.activeNetwork and getNetworkCapabilities need API 23, so older
            // devices fall back to the deprecated activeNetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                val network = cm.activeNetwork
                if (network != null) {

                    val netCaps = cm.getNetworkCapabilities(network)
                    // A missing network or missing capabilities counts as no internet.
                    haveInternet = netCaps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
                }

            } else {
                haveInternet = cm.activeNetworkInfo?.isConnected ?: false

            }


            // For example, a SOCKET_IO_ERROR while the device is offline is shown as NO_INTERNET
            // instead of as an error.
            if (!haveInternet) newState = StatusConnection.NO_INTERNET

            // Runs for both disconnect and error, whatever the internet check found. Only
            // ItemPhoneViewerData rows are changed, and then the whole adapter is redrawn.
            activity.items.forEachIndexed { index: Int, item ->
                if (item is ItemPhoneViewerData)
                    item.camera.setStateCamera(false)
            }
            activity.viewerCameraAdapter.notifyDataSetChanged()

        }

        // Each status picks a string and a banner colour. A status not listed here leaves the
        // banner's text and colour as they were, but the banner is still made visible below.
        when (newState) {
            StatusConnection.SOCKET_IO_CONNECT -> {
                activity.tvStateConnection.text = activity.getString(R.string.status_connection_connected)
                activity.rlStateConnection.setBackgroundColor(ContextCompat.getColor(activity,
                        android.R.color.holo_green_light))
            }
            StatusConnection.SOCKET_IO_DISCONNECT -> {
                activity.tvStateConnection.text = activity.getString(R.string.status_connection_disconnected)
                activity.rlStateConnection.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.holo_red_dark))
                resetConnectionCheckIndicator = false
            }
            StatusConnection.SOCKET_IO_ERROR -> {
                activity.tvStateConnection.text = activity.getString(R.string.status_connection_error)
                activity.rlStateConnection.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.holo_red_dark))
                resetConnectionCheckIndicator = false
            }

            StatusConnection.SOCKET_IO_IN_PROGRESS -> {
                activity.tvStateConnection.text = activity.getString(R.string.status_connection_in_progress)
                activity.rlStateConnection.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSecondaryLight))
                resetConnectionCheckIndicator = false
            }

            StatusConnection.NO_INTERNET -> {
                activity.tvStateConnection.text = activity.getString(R.string.status_connection_no_internet)
                activity.rlStateConnection.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_600))
                resetConnectionCheckIndicator = false
            }

            else -> resetConnectionCheckIndicator = false
        }

        activity.rlStateConnection.visibility = View.VISIBLE
        if (resetConnectionCheckIndicator) {
            // The handler is on the main looper, so the runnable runs on the UI thread 3000 ms
            // later.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ConnectionTimeoutRunnable(activity), 3000)
        }
    }
}
