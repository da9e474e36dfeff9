package webrtc

import ab.w_2

internal class RTCClientSocketIOReportErrorClosure1x1(val io: RTCClientSocketIO, val errorMessage: String) : suspend (w_2) -> Unit {
    override suspend fun invoke(scope: w_2) {
        // Only the first error is reported to the listener.
        if (io.roomState !== RTCClientSocketIO.ConnectionState.ERROR) {
            io.roomState = RTCClientSocketIO.ConnectionState.ERROR
            io.events.onChannelError(errorMessage)
        }
    }
}
