package app.camera

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/** Tells the server that a motion recording started, stamped with the current time; failures are ignored. */
class MotionDetectedStartContinuation(
    private val session: CameraStreamSession
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Timestamp uses the device's default locale, has millisecond precision and
            // underscores between fields. A null camera id ends up in the catch.
            session.mApiService.saveRecording(session.mCamera._id!!, SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(Calendar.getInstance().time))
        } catch (e: Exception) {
        }
    }
}
