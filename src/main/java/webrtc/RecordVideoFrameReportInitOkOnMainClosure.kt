/*
 * Suspend callable that reports INIT_OK to the frame's record-video listener after switching to
 * the main dispatcher.
 */
package webrtc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RecordVideoFrameReportInitOkOnMainClosure(
    private val frame: RecordVideoFrame
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Listener callbacks are delivered on the main thread
        withContext(Dispatchers.Main) {
            // The listener is read inside the main-thread block, so if it is null at that moment
            // no report is sent.
            frame.onEventRecordVideoListener?.recordVideoStatus(RecordVideoFrame.StatusRecordVideo.INIT_OK)
        }
    }
}
