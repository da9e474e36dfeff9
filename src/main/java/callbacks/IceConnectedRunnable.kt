package callbacks

import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import logging.Logger

/**
 * Marks the viewer as in a call and unlocks its controls once ICE connects.
 */
class IceConnectedRunnable(private val indexUser: Int, private val activity: ViewerCameraActivity) : Runnable {
    override fun run() {
        Logger.log("ICE connected")
        activity.inCall = true
        activity.loadingBar.hide()
        // The five call controls are enabled together, so none stays disabled after connecting.
        for (fab in listOf(activity.fabActionMain, activity.fabSpeak, activity.fabTakePicture,
                activity.fabRecordVideo, activity.fabAlarm)) {
            activity.setFabEnabled(fab, true)
        }
        activity.seekBarZoom.isEnabled = true
    }
}
