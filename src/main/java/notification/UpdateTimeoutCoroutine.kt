// The camera did not answer the pause request in time: tells the user and closes the socket
package notification

import android.widget.Toast
import com.fenretec.camera.R
import com.fenretec.camera.receiver.ActionNotificationReceiver
import kotlinx.coroutines.CoroutineScope

class UpdateTimeoutCoroutine(private val receiver: ActionNotificationReceiver) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Closes the socket before telling the user. A null socket is skipped.
        receiver.request?.disconnect()
        Toast.makeText(receiver.context, R.string.pause_detection_timeout, Toast.LENGTH_LONG).show()
    }
}
