package webrtc

import ab.w_2

internal class RTCClientSocketIOConnectCameraToRoomClosure1x1(val io: RTCClientSocketIO) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        io.connectToRoomInternal()
    }
}
