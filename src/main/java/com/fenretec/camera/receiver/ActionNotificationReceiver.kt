// "Pause" action of a motion notification: turns the camera's motion detection off through its settings room
package com.fenretec.camera.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.core.app.NotificationManagerCompat
import app.socket.handlers.ConnectErrorMessageIdHandler
import app.socket.handlers.ConnectPongResponseHandler
import app.socket.handlers.IdConnectErrorHandler
import com.fenretec.camera.R
import io.socket.client.IO
import io.socket.client.Socket

class ActionNotificationReceiver : BroadcastReceiver() {

    var context: Context? = null
    var idCamera: String? = null
    var request: Socket? = null
    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * 10_000 ms is ten seconds.
     */
    val timeoutMs = 10_000L

    override fun onReceive(context: Context, intent: Intent) {
        // The application context is kept because the receiver's own context is only valid during
        // onReceive, while the handlers and the notification coroutines use it later.
        this.context = context.applicationContext
        idCamera = intent.getStringExtra("CAMERA_ID")
        // Without a NOTIFICATION_ID extra this cancels id -1.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("NOTIFICATION_ID", -1))
        request = IO.socket(context.getString(R.string.url_api))
        // All handlers are registered before connect() so that no reply or error event arrives
        // unhandled.
        request!!.on("id", ConnectErrorMessageIdHandler(this))
        request!!.on("message", ConnectPongResponseHandler(this))
        request!!.on(Socket.EVENT_CONNECT_ERROR, IdConnectErrorHandler(this))
        request!!.connect()
    }
}
