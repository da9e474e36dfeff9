/*
 * Builds an answer JSON holding the SDP type and text and passes it to sendMessage on the IO
 * dispatcher; unlike the offer closure, it does not check the room state first.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.webrtc.SessionDescription

internal class RTCClientSocketIOSendAnswerSdpClosure(val sdp: SessionDescription, val io: RTCClientSocketIO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            val json = JSONObject()
            // canonicalForm gives the lowercase type name, for example "answer".
            json.put("type", sdp.type.canonicalForm())
            json.put("sdp", sdp.description)
            io.sendMessage(json)
        }
    }
}
