// "Pause" action of a motion notification: turns the camera's motion detection off through its settings room
package com.fenretec.camera.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.core.app.NotificationManagerCompat
import app.socket.handlers.CameraMessageHandler
import app.socket.handlers.CameraPongHandler
import app.socket.handlers.CameraSettingsIdHandler
import com.fenretec.camera.R
import io.socket.client.IO
import io.socket.client.Socket

class ActionNotificationReceiver : BroadcastReceiver() {

    var context: Context? = null
    var idCamera: String? = null
    var request: Socket? = null
    var handler: Handler? = null
    var runnable: Runnable? = null
    val timeoutMs = 10_000L

    override fun onReceive(context: Context, intent: Intent) {
        this.context = context.applicationContext
        idCamera = intent.getStringExtra("CAMERA_ID")
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("NOTIFICATION_ID", -1))
        request = IO.socket(context.getString(R.string.url_api))
        request!!.on("id", CameraMessageHandler(this))
        request!!.on("message", CameraPongHandler(this))
        request!!.on(Socket.EVENT_CONNECT_ERROR, CameraSettingsIdHandler(this))
        request!!.connect()
    }
}
