package webrtc

import ab.w_2
import org.json.JSONObject
import org.webrtc.SessionDescription

internal class RTCClientSocketIOSendAnswerSdpClosure(val sdp: SessionDescription, val io: RTCClientSocketIO) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        pa.a_2.m(ab.d0_2.b) {
            val json = JSONObject()
            json.put("type", sdp.type.canonicalForm())
            json.put("sdp", sdp.description)
            io.sendMessage(json)
        }
    }
}
