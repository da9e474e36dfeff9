package app.camera

import com.fenretec.camera.R
import com.fenretec.camera.models.Phone
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/** Reports the HTTP status code of a failed phone update to the settings callback. */
class UpdatePhoneServerErrorContinuation(
    private val callback: CameraStreamSession.SettingsCallback?,
    private val session: CameraStreamSession,
    private val response: Response<Phone>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the status code reaches the callback; the error body is not read. With no callback,
        // nothing is reported.
        callback?.onError(session.context.getString(R.string.error_server_code, response.code()))
    }
}
