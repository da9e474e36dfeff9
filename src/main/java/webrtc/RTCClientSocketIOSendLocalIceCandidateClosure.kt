/*
 * Sends a local ICE candidate as a "candidate" message, but only while the room is CONNECTED; in
 * any other state it reports an error instead.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.webrtc.IceCandidate

internal class RTCClientSocketIOSendLocalIceCandidateClosure(val io: RTCClientSocketIO, val candidate: IceCandidate) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (io.roomState == RTCClientSocketIO.ConnectionState.CONNECTED) {
            val json = JSONObject();
            json.put("type", "candidate");
            json.put("id", candidate.sdpMid);
            json.put("candidate", candidate.sdp);
            // "id" carries the sdpMid and "label" the numeric m-line index.
            json.put("label", candidate.sdpMLineIndex);
            io.sendMessage(json);
        } else {
            io.reportError("Sending ICE candidate in non connected state.");
        }
    }
}
