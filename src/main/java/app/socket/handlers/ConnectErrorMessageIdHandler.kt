// Socket.IO listener: EVENT_CONNECT_ERROR (0) and "message" (1) of the camera list, "id" of the pause-detection receiver
package app.socket.handlers

import android.os.Handler
import android.os.Looper
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.StatusConnection
import com.fenretec.camera.receiver.ActionNotificationReceiver
import io.socket.emitter.Emitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import notification.UpdateTimeoutCoroutine
import org.json.JSONObject

/**
 * One listener class serves three events; the private constructor pairs an untyped target with a
 * type code, and the public constructors fix which target type goes with which code.
 */
class ConnectErrorMessageIdHandler private constructor(
    private val target: Any,
    private val type: Int
) : Emitter.Listener {

    /**
     * From the camera list screen, type must be 0 or 1; any other value falls through to the
     * receiver branch, where casting the activity throws ClassCastException.
     */
    constructor(activity: ListCameraActivity, type: Int) : this(activity as Any, type)

    /**
     * A receiver always gets type 2, which reaches the else branch.
     */
    constructor(receiver: ActionNotificationReceiver) : this(receiver, 2)

    override fun call(vararg data: Any?) {
        when(type) {
            0 -> { // EVENT_CONNECT_ERROR
                Logger.d("EVENT_CONNECT_ERROR")
                (target as ListCameraActivity).handleConnectionStatus(StatusConnection.SOCKET_IO_ERROR)
            }
            1 -> { // MESSAGE
                val activity = target as ListCameraActivity
                val objects = data[0] as JSONObject
                Logger.d("onMessage : $objects");
                // Messages without typeAction, or with a typeAction not listed below, are logged
                // and dropped.
                if(objects.has("typeAction")) {
                    if(objects.getString("typeAction") == "CAMERA_UPDATE") {
                        // Each action launches its own coroutine on the main thread with the
                        // message and the activity; the third argument is always null here.
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CameraUpsertCoroutine(objects, activity, null) as suspend (CoroutineScope) -> Unit
                        )
                    }
                    else if(objects.getString("typeAction") == "CAMERA_UPDATE_INFO") {
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CameraChangeCoroutine(objects, activity, null) as suspend (CoroutineScope) -> Unit
                        )
                    }
                    else if(objects.getString("typeAction") == "CAMERA_UPDATE_ZOOM") {
                        CoroutineScope(Dispatchers.Main).launch(
                            block = ZoomUpdateCoroutine(activity,objects, null) as suspend (CoroutineScope) -> Unit
                        )
                    }
                    else if(objects.getString("typeAction") == "CAMERA_DELETED") {
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CameraRemoveCoroutine(activity,objects, null) as suspend (CoroutineScope) -> Unit
                        )
                    }
                    else if(objects.getString("typeAction") == "CAMERA_UPDATE_BATTERY" || objects.getString("typeAction") == "CAMERA_UPDATE_PREVIEW") {
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CameraIdNotifyCoroutine(activity,objects, null) as suspend (CoroutineScope) -> Unit
                        )
                    }
                }
            }
            else -> { // EVENT_ID
                val receiver = target as ActionNotificationReceiver
                // Once the receiver's socket reports its id, the receiver joins the camera's
                // settings room, sends a motion_detection message to the camera, and then arms a
                // timeout, in that order on every id event.
                val idSocket: String = data[0] as String
                Logger.d("onId : $idSocket")
                val joinData = JSONObject().apply {
                    put("idSocket", idSocket)
                    // The room name is the camera id plus "_settings", so camera "abc" gives
                    // "abc_settings"; the message below targets the same room.
                    put("nameRoom", receiver.idCamera + "_settings")
                }
                receiver.request!!.emit("joinRoom", joinData)
                val messageData = JSONObject().apply {
                    put("nameRoomSettings", receiver.idCamera + "_settings")
                    put("key",          "motion_detection")
                    put("infoUpdate",   false)
                }
                receiver.request!!.emit("messageToCamera", messageData)
                // A new main-looper handler and runnable are stored on the receiver so that the
                // response branch of ConnectPongResponseHandler can remove the runnable; if no
                // reply arrives within receiver.timeoutMs, UpdateTimeoutCoroutine runs on the main
                // thread.
                receiver.handler = Handler(Looper.getMainLooper())
                receiver.runnable = Runnable {
                    Logger.d("Ping TimeOut")
                    CoroutineScope(Dispatchers.Main).launch(
                        block = UpdateTimeoutCoroutine(receiver)
                    )
                }
                receiver.handler!!.postDelayed(receiver.runnable!!, receiver.timeoutMs)
            }
        }
    }
}
