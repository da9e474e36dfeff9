package app.camera

import com.fenretec.camera.R
import kotlinx.coroutines.CoroutineScope

/** Reports the message of an exception thrown during the phone update to the settings callback. */
class UpdatePhoneExceptionContinuation(
    private val callback: CameraStreamSession.SettingsCallback?,
    private val session: CameraStreamSession,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null exception message is passed on as null. With no callback, the error is dropped
        // silently.
        callback?.onError(session.context.getString(R.string.error_unknow_message, e.message))
    }
}
