package app.gallery.listeners

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fenretec.camera.activity.viewer.ViewerCameraAlarmSettingsActivity

class DialogButtonClickListener(private val activity: ViewerCameraAlarmSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setResult(Activity.RESULT_OK, Intent()
            .putExtra("alarmSound", activity.alarmSound)
            .putExtra("alarmDuration", activity.alarmDuration))
        activity.finish()
    }
}
