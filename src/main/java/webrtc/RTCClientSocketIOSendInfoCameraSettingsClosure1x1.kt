package webrtc

import ab.w_2
import org.json.JSONObject

internal class RTCClientSocketIOSendInfoCameraSettingsClosure1x1(val io: RTCClientSocketIO, val data: JSONObject) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        io.client!!.a("messageToViewer", data)
    }
}
