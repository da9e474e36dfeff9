/*
 * Builds a string map from the session camera's current zoom and user id and sends it with the
 * camera id; any exception, including the one from a null _id, is swallowed.
 */
package app.camera

import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

/** Sends the camera's current zoom to the server; failures are ignored. */
class SaveZoomInfoContinuation(
    private val session: CameraStreamSession
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val params: HashMap<String, String> = HashMap()
            params["currentZoom"] = session.mCamera.currentZoom.toString()
            params["idUser"] = session.mCamera.idUser
            session.mApiService.saveZoomInfo(session.mCamera._id!!, params)
        } catch (e: Exception) {
        }
    }
}
