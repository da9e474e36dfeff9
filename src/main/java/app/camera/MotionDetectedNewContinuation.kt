package app.camera

import kotlinx.coroutines.CoroutineScope

/** Notifies the server that new motion was detected; failures are ignored. */
class MotionDetectedNewContinuation(
    private val session: CameraStreamSession
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A null camera id throws here, and that is swallowed like any failed API call.
            session.mApiService.updateStatus(session.mCamera._id!!)
        } catch (e: Exception) {
        }
    }
}
