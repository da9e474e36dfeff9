package com.fenretec.camera.activity.viewer

import android.os.Bundle
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.fenretec.camera.R
import com.fenretec.camera.models.Camera
import com.google.android.material.textview.MaterialTextView

class ViewerCameraInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The Camera must arrive serialized under "camera"; a missing extra makes this cast throw.
        val camera = intent.getSerializableExtra("camera") as Camera
        title = camera.name
        val info = MaterialTextView(this)
        // These values are in pixels, not dp.
        info.setPadding(32, 32, 32, 32)
        // The argument order must match the placeholders in R.string.camera_info.
        info.text = getString(R.string.camera_info, camera.name, camera.deviceManufacturer, camera.deviceModel,
            camera.androidVersion, camera.appVersion, camera.batteryLevel, camera.batteryTemperature, camera.localTime)
        setContentView(ScrollView(this).apply { addView(info) })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
