// Socket.IO listener: EVENT_CONNECT (0) and "pongViewer" (1) of the camera list, the settings "response" message of the pause-detection receiver
package app.socket.handlers

import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.ItemPhoneViewerData
import com.fenretec.camera.models.StatusConnection
import com.fenretec.camera.receiver.ActionNotificationReceiver
import io.socket.emitter.Emitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import notification.UpdateFailedCoroutine
import notification.UpdateSucceededCoroutine
import org.json.JSONException
import org.json.JSONObject

/**
 * Same pattern as ConnectErrorMessageIdHandler: activity targets use type 0 or 1, while a receiver
 * always uses type 2 and lands in the else branch.
 */
class ConnectPongResponseHandler private constructor(
    private val target: Any,
    private val type: Int
) : Emitter.Listener {

    constructor(activity: ListCameraActivity, type: Int) : this(activity as Any, type)

    constructor(receiver: ActionNotificationReceiver) : this(receiver, 2)

    override fun call(vararg data: Any?) {
        when(type) {
            0 -> { // EVENT_CONNECT
                Logger.d("EVENT_CONNECT")
                (target as ListCameraActivity).handleConnectionStatus(StatusConnection.SOCKET_IO_CONNECT)
            }
            1 -> { // PONG_VIEWER
                val activity = target as ListCameraActivity
                Logger.d("pongViewer");
                val objects = data[0] as JSONObject
                Logger.d("pongViewer : $objects");
                // A pong without idSocketCamera is ignored.
                if(objects.has("idSocketCamera")) {
                    var i = 0
                    // Scans the list for the first ItemPhoneViewerData whose camera token equals
                    // the pong's camera socket id; rows of other types are skipped, and the loop
                    // stops at the first match whatever its flags are.
                    while(i < activity.items.size) {
                        if(activity.items[i] is ItemPhoneViewerData) {
                            val item = activity.items[i] as ItemPhoneViewerData
                            // get returns Any, so the match relies on equals against the stored
                            // token.
                            if(item.camera.tokenFluxCamera == objects.get("idSocketCamera")) {
                                // A camera still connecting is always marked online with both
                                // pending flags cleared, and its row at index i is refreshed.
                                if(item.camera.connectionProgress) {
                                    item.camera.connectionProgress = false
                                    item.camera.pingResponse = false
                                    item.camera.stateCamera = true
                                    CoroutineScope(Dispatchers.Main).launch(
                                        block = PongNotifyCoroutine(activity, i, item, null) as suspend (CoroutineScope) -> Unit
                                    )
                                }
                                else if(item.camera.pingResponse) {
                                    // A reply to an ordinary ping clears the flag but refreshes
                                    // the row only if the camera was shown offline, so stateCamera
                                    // already true gives no refresh; a match with neither flag set
                                    // changes nothing.
                                    item.camera.pingResponse = false
                                    if(!item.camera.stateCamera) {
                                        item.camera.stateCamera = true
                                        CoroutineScope(Dispatchers.Main).launch(
                                            block = PongNotifyCoroutine(activity, i, item, null) as suspend (CoroutineScope) -> Unit
                                        )
                                    }
                                }
                                break
                            }
                        }
                        i++
                    }
                }
            }
            else -> { // settings update response
                val receiver = target as ActionNotificationReceiver
                try {
                    // Cancels the timeout armed when the receiver's socket id arrived, so
                    // UpdateTimeoutCoroutine no longer runs once any reply is received.
                    if(receiver.handler != null) receiver.handler!!.removeCallbacks(receiver.runnable!!)
                    val objects = data[0] as JSONObject
                    // A reply without "response" launches no coroutine, and the timeout is already
                    // cancelled.
                    if(objects.has("response")) {
                        if (objects.getBoolean("response")) {
                            Logger.d("UPDATE OK")
                            CoroutineScope(Dispatchers.Main).launch(
                                block = UpdateSucceededCoroutine(receiver)
                            )
                        } else {
                            Logger.d("UPDATE KO")
                            CoroutineScope(Dispatchers.Main).launch(
                                block = UpdateFailedCoroutine(receiver)
                            )
                        }
                    }
                } catch (e: JSONException) {
                }
                // Sits outside the try, so the receiver's connection is closed after every reply,
                // including one that failed JSON parsing; the launched coroutines run later on the
                // main thread.
                receiver.request?.disconnect()
            }
        }
    }
}
