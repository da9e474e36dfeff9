/*
 * Sends a "remove-candidates" message listing the given ICE candidates, but only while the room is
 * CONNECTED; in any other state it reports an error.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.IceCandidate

internal class RTCClientSocketIOSendLocalIceCandidateRemovalsClosure(val io: RTCClientSocketIO, val candidates: Array<IceCandidate>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (io.roomState == RTCClientSocketIO.ConnectionState.CONNECTED) {
            val json = JSONObject();
            json.put("type", "remove-candidates");
            // Each candidate is converted with toJsonCandidate; an empty array sends an empty
            // list.
            json.put("candidates", JSONArray(candidates.map { toJsonCandidate(it) }));
            io.sendMessage(json);
        } else {
            io.reportError("Sending ICE candidate removals in non connected state.");
        }
    }
}
