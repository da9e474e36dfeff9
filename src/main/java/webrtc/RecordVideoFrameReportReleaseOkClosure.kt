/*
 * Suspend callable that reports a successful release through recordVideoReleaseOK, passing the
 * frame's absoluteNameFile instead of a status value.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope

internal class RecordVideoFrameReportReleaseOkClosure(
    private val frame: RecordVideoFrame
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        frame.onEventRecordVideoListener?.recordVideoReleaseOK(frame.absoluteNameFile)
    }
}
