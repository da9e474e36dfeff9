/*
 * Sends the local offer SDP, with its type and text, through sendMessage, but only while the room
 * is CONNECTED.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.webrtc.SessionDescription

internal class RTCClientSocketIOSendOfferSdpClosure(val io: RTCClientSocketIO, val sdp: SessionDescription) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (io.roomState == RTCClientSocketIO.ConnectionState.CONNECTED) {
            val json = JSONObject();
            // canonicalForm gives the lowercase type name, for example "offer".
            json.put("type", sdp.type.canonicalForm());
            json.put("sdp", sdp.description);
            io.sendMessage(json);
        } else {
            // In any state other than CONNECTED the offer is dropped and an error is reported
            // instead.
            io.reportError("Sending offer SDP in non connected state.");
        }
    }
}
