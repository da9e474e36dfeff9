/*
 * Suspend callable that reports RECORDING_ERROR to the frame's record-video listener on the
 * caller's dispatcher, with no thread switch, doing nothing without a listener.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RecordVideoFrameReportRecordingErrorClosure(
    private val frame: RecordVideoFrame
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        frame.onEventRecordVideoListener?.recordVideoStatus(RecordVideoFrame.StatusRecordVideo.RECORDING_ERROR)
    }
}
