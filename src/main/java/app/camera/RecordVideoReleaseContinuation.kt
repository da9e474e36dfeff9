/*
 * Uploads the prepared body and video part through the session's API service, then tells the
 * viewer held in session.recordViewerId whether the save worked. Success needs a successful
 * response with a non-null body; a rejected response and a thrown exception both send SAVE_WS_KO.
 */
package app.camera

import com.fenretec.camera.models.Action
import com.fenretec.camera.models.StatusRecord
import java.io.File
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Uploads a recorded video to the gallery, reports the result to the viewer and resets the recording state. */
class RecordVideoReleaseContinuation(
    private val session: CameraStreamSession,
    private val requestBody: RequestBody,
    private val videoPart: MultipartBody.Part,
    private val videoFile: File
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = session.mApiService.uploadGalleryItem(requestBody, videoPart)
            if (response.isSuccessful && response.body() != null) {
                Logger.log("Gallery item added")
                session.sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.SAVE_WS_OK, session.recordViewerId)
            } else {
                Logger.log("ERROR RESPONSE Gallery item added")
                session.sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.SAVE_WS_KO, session.recordViewerId)
            }
        } catch (e: Exception) {
            Logger.log("ERROR - Gallery item added")
            session.sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.SAVE_WS_KO, session.recordViewerId)
        }
        // Runs after every outcome because the catch swallows the exception, so the local file is
        // removed and the recording flag and viewer id are reset only after the message has read
        // the id.
        videoFile.delete()
        session.recordingVideo = false
        session.recordViewerId = -1
    }
}
