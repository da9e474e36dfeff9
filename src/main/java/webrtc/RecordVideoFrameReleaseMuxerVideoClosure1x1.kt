package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RecordVideoFrameReleaseMuxerVideoClosure1x1(
    private val frame: RecordVideoFrame
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        frame.onEventRecordVideoListener?.recordVideoReleaseOK(frame.absoluteNameFile)
    }
}
