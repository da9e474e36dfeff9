package webrtc

import ab.w_2
import org.json.JSONObject
import org.webrtc.SessionDescription

internal class RTCClientSocketIOSendOfferSdpClosure1x1(val io: RTCClientSocketIO, val sdp: SessionDescription) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        if (io.roomState == RTCClientSocketIO.ConnectionState.CONNECTED) {
            val json = JSONObject();
            json.put("type", sdp.type.canonicalForm());
            json.put("sdp", sdp.description);
            io.sendMessage(json);
        } else {
            io.reportError("Sending offer SDP in non connected state.");
        }
    }
}
