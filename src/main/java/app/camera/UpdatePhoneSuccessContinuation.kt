package app.camera

import kotlinx.coroutines.CoroutineScope

/** Reports a successful phone update to the settings callback. */
class UpdatePhoneSuccessContinuation(
    private val callback: CameraStreamSession.SettingsCallback?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing happens when no callback was given.
        callback?.onSuccess()
    }
}
