/*
 * Suspend function object that calls disconnectFromRoomInternal on the given client; the scope
 * argument is ignored.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RTCClientSocketIODisconnectFromRoomClosure(val io: RTCClientSocketIO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        io.disconnectFromRoomInternal()
    }
}
