/*
 * Puts the client's room state into ERROR and forwards the message to the onChannelError listener
 * of its events.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RTCClientSocketIOReportErrorClosure(val io: RTCClientSocketIO, val errorMessage: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the first error is reported to the listener.
        if (io.roomState !== RTCClientSocketIO.ConnectionState.ERROR) {
            // The state is set before the callback, so any later report made while still in ERROR
            // is dropped.
            io.roomState = RTCClientSocketIO.ConnectionState.ERROR
            io.events.onChannelError(errorMessage)
        }
    }
}
