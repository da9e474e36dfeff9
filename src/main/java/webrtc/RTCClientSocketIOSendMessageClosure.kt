/*
 * Wraps the payload in an envelope addressed to io.from, copies its type to the top level, and
 * emits it as a "message" event.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

internal class RTCClientSocketIOSendMessageClosure(val io: RTCClientSocketIO, val payload: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val packet = JSONObject()
        try {
            packet.put("to", io.from)
            // If the payload has no "type" key, get throws JSONException, which is caught and
            // printed, and nothing is emitted.
            packet.put("type", payload["type"])
            packet.put("payload", payload)
            io.client!!.emit("message", packet)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
