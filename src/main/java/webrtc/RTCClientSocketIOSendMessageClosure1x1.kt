package webrtc

import ab.w_2
import org.json.JSONException
import org.json.JSONObject

internal class RTCClientSocketIOSendMessageClosure1x1(val io: RTCClientSocketIO, val payload: JSONObject) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        val packet = JSONObject()
        try {
            packet.put("to", io.from)
            packet.put("type", payload["type"])
            packet.put("payload", payload)
            io.client!!.a("message", packet)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
