package app.camera

import com.fenretec.camera.R
import kotlinx.coroutines.CoroutineScope

/** Reports an unknown phone update error to the settings callback. */
class UpdatePhoneUnknownErrorContinuation(
    private val callback: CameraStreamSession.SettingsCallback?,
    private val session: CameraStreamSession
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Fixed message with no details, skipped entirely when the callback is null.
        callback?.onError(session.context.getString(R.string.error_unknow))
    }
}
