/*
 * Suspend function object that makes the same connectToRoomInternal call as the camera closure;
 * the scope argument is ignored.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RTCClientSocketIOConnectViewerToRoomClosure(val io: RTCClientSocketIO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        io.connectToRoomInternal()
    }
}
