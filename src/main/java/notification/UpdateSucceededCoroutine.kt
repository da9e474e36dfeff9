// Motion detection paused: tells the user
package notification

import android.widget.Toast
import com.fenretec.camera.R
import com.fenretec.camera.receiver.ActionNotificationReceiver
import kotlinx.coroutines.CoroutineScope

class UpdateSucceededCoroutine(private val receiver: ActionNotificationReceiver) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Relies on receiver.context having been set in onReceive.
        Toast.makeText(receiver.context, R.string.pause_detection_ok, Toast.LENGTH_LONG).show()
    }
}
