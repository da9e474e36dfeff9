/*
 * Suspend callable that reports the INIT status to the frame's record-video listener, skipping the
 * call when no listener is set.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RecordVideoFrameReportInitClosure(
    private val frame: RecordVideoFrame
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        frame.onEventRecordVideoListener?.recordVideoStatus(RecordVideoFrame.StatusRecordVideo.INIT)
    }
}
