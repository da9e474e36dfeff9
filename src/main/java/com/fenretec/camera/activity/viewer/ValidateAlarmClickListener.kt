package com.fenretec.camera.activity.viewer

import android.app.Activity
import android.content.Intent
import android.view.View

class ValidateAlarmClickListener(private val activity: ViewerCameraAlarmSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // These are the keys that SettingsFragment.onActivityResult reads back.
        activity.setResult(Activity.RESULT_OK, Intent()
            .putExtra("alarmSound", activity.alarmSound)
            .putExtra("alarmDuration", activity.alarmDuration))
        activity.finish()
    }
}
