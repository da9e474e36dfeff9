/*
 * Emits the given JSON unchanged as a "messageToViewer" event; the !! throws if the socket client
 * is null.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class RTCClientSocketIOSendInfoCameraSettingsClosure(val io: RTCClientSocketIO, val data: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        io.client!!.emit("messageToViewer", data)
    }
}
