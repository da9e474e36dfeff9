package util

import android.view.View
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.activity.viewer.ViewerCameraAlarmSettingsActivity

/**
 * One runnable serves two activities. The private constructor limits the target to those two
 * types.
 */
class ConnectionTimeoutRunnable private constructor(private val target: Any) : Runnable {

    constructor(activity: ListCameraActivity) : this(activity as Any)

    constructor(activity: ViewerCameraAlarmSettingsActivity) : this(activity as Any)

    /**
     * Any other target type does nothing.
     */
    override fun run() {
        when (target) {
            is ListCameraActivity -> target.rlStateConnection.visibility = View.GONE
            is ViewerCameraAlarmSettingsActivity -> {
                target.mediaPlayer?.stop()
                target.playingSound = -1
            }
        }
    }
}
