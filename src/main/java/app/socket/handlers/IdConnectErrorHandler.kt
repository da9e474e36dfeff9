// Socket.IO listener: "id" of the camera settings screen, EVENT_CONNECT_ERROR of the pause-detection receiver
package app.socket.handlers

import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity
import com.fenretec.camera.receiver.ActionNotificationReceiver
import io.socket.emitter.Emitter
import logging.Logger
import org.json.JSONObject

/**
 * Type 0 serves the settings fragment and type 1 the receiver; each public constructor fixes its
 * code.
 */
class IdConnectErrorHandler private constructor(
    private val target: Any,
    private val type: Int
) : Emitter.Listener {

    constructor(fragment: ViewerCameraSettingsActivity.SettingsFragment) : this(fragment, 0)

    constructor(receiver: ActionNotificationReceiver) : this(receiver, 1)

    override fun call(vararg data: Any?) {
        when(type) {
            0 -> { // EVENT_ID
                val fragment = target as ViewerCameraSettingsActivity.SettingsFragment
                val idSocket: String = data[0] as String
                Logger.d("onId : $idSocket")
                // The fragment joins the same "<camera id>_settings" room in which settings
                // messages are exchanged; fragment.socket must be set before the id event arrives.
                fragment.socket!!.emit("joinRoom", JSONObject().apply {
                    put("idSocket", idSocket)
                    put("nameRoom", fragment.camera._id + "_settings")
                })
            }
            else -> {
                val receiver = target as ActionNotificationReceiver
                // On a connection error the receiver's connection is closed; the call does nothing
                // when request is null.
                receiver.request?.disconnect()
            }
        }
    }
}
