package runnables

import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import logging.Logger

// ICE to the camera is lost: leave the live view (onDestroy disconnects)
class IceDisconnectRunnable(private val activity: ViewerCameraActivity) : Runnable {
    /**
     * Only closes the view; no reconnect is tried from here.
     */
    override fun run() {
        Logger.log("ICE disconnected")
        activity.finish()
    }
}
