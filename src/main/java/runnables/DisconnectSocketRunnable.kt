package runnables

import com.fenretec.camera.activity.viewer.ListCameraActivity

/**
 * Runs the activity's socket disconnect on whatever thread executes this.
 */
class DisconnectSocketRunnable(private val activity: ListCameraActivity) : Runnable {
    override fun run() = activity.disconnectSocket()
}
