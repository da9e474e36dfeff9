/*
 * Handles two connection events for the camera list screen: type 0 reports a socket disconnect to
 * the activity, and any other type treats the first argument as the viewer's socket id. For the
 * id, it records the id and joins the room named after the user id. Unless load_auto_camera is
 * true, it then pings cameras at once and schedules one more ping after pongTimeoutMs on the main
 * looper.
 */
package app.socket.handlers

import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.StatusConnection
import io.socket.emitter.Emitter
import logging.Logger
import org.json.JSONObject

class ViewerConnectionHandler(
    private val activity:  ListCameraActivity,
    private val type:      Int
) : Emitter.Listener {

    override fun call(vararg data: Any?) {
        when (type) {
            0 -> {
                Logger.d("EVENT_DISCONNECT")
                activity.handleConnectionStatus(StatusConnection.SOCKET_IO_DISCONNECT)
            }
            else -> { // EVENT_ID
                Logger.d("onId");
                val idSocket : String = data[0] as String
                activity.socketViewerId = idSocket;
                Logger.d("onId : $idSocket");
                // This local shadows the data parameter, so below it data is the join payload, not
                // the socket arguments.
                val data: JSONObject = JSONObject()
                data.put("idSocket", activity.socketViewerId)
                data.put("nameRoom", activity.idUser)
                activity.socket!!.emit("joinRoom", data)

                // Start viewer ping loop
                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("load_auto_camera", false)) {
                    // The delayed runnable is kept in activity.pingHandler and pingRunnable; only
                    // one later ping is posted from here.
                    ListCameraActivity.pingCameras(activity)
                    activity.pingHandler = Handler(Looper.getMainLooper())
                    activity.pingRunnable = Runnable {
                        Logger.d("Ping TimeOut")
                        ListCameraActivity.pingCameras(activity)
                    }
                    activity.pingHandler?.postDelayed(activity.pingRunnable!!, activity.pongTimeoutMs)
                }
            }
        }
    }
}
