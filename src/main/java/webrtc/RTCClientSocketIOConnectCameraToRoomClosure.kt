/*
 * Suspend function object that calls connectToRoomInternal on the given client; the CoroutineScope
 * argument is ignored.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RTCClientSocketIOConnectCameraToRoomClosure(val io: RTCClientSocketIO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        io.connectToRoomInternal()
    }
}
