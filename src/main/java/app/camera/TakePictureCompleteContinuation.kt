/*
 * Uploads the prepared body and picture part, then reports SAVE_WS_OK or SAVE_WS_KO for
 * TAKE_PICTURE to the viewer whose id was passed in. The viewer id is fixed at construction rather
 * than read from the session, and no session state is changed.
 */
package app.camera

import com.fenretec.camera.models.Action
import com.fenretec.camera.models.StatusRecord
import java.io.File
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Uploads a taken picture to the gallery, reports the result to the viewer and deletes the local file. */
class TakePictureCompleteContinuation(
    private val session: CameraStreamSession,
    private val requestBody: RequestBody,
    private val picturePart: MultipartBody.Part,
    private val idViewer: Int,
    private val picturesFile: File
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = session.mApiService.uploadGalleryItem(requestBody, picturePart)
            if (response.isSuccessful && response.body() != null) {
                Logger.log("Gallery item added")
                session.sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.SAVE_WS_OK, idViewer)
            } else {
                Logger.log("ERROR RESPONSE Gallery item added")
                session.sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.SAVE_WS_KO, idViewer)
            }
        } catch (e: Exception) {
            Logger.log("ERROR - Gallery item added")
            session.sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.SAVE_WS_KO, idViewer)
        }
        // Deleted on every outcome because the catch handles upload errors, so a failed upload
        // still removes the local picture.
        picturesFile.delete()
    }
}
