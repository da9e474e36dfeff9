package listeners

import android.content.DialogInterface
import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import com.fenretec.camera.models.Action

class AlarmConfirmListener(private val activity: ViewerCameraActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // `which` is ignored, so any dialog button sends TURN_ON_ALARM.
        activity.sendAction(Action.TURN_ON_ALARM, null)
    }
}
