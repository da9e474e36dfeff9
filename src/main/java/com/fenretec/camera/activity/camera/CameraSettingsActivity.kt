// The camera phone's own settings (name, motion detection, front or back lens), saved on the server and in the stored phone
package com.fenretec.camera.activity.camera

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.device.PreferencesHelper
import com.fenretec.camera.R
import com.fenretec.camera.models.Camera
import com.fenretec.camera.service.camera.CameraService
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.PhoneSettings

class CameraSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_settings)
        // Falls back to the stored phone; the cast throws if that phone is not a Camera.
        val camera = intent.getSerializableExtra("camera") as Camera?
            ?: PreferencesHelper.getPhone(this) as Camera
        val editName = findViewById<EditText>(R.id.edit_text_camera_name)!!
        val switchMotion = findViewById<SwitchMaterial>(R.id.switch_motion_detection)!!
        editName.setText(camera.name)
        switchMotion.isChecked = camera.detectionMotion
        val switchFront = findViewById<SwitchMaterial>(R.id.switch_front_camera)!!
        // The switch maps directly to typeCamera.
        switchFront.isChecked = camera.typeCamera
        findViewById<MaterialButton>(R.id.btn_save_camera_settings)!!.setOnClickListener {
            camera.name = editName.text.toString()
            camera.detectionMotion = switchMotion.isChecked
            // The lens switch is broadcast only when it changed, and before the server save, so it
            // happens even if the update fails.
            if (switchFront.isChecked != camera.typeCamera) {
                camera.typeCamera = switchFront.isChecked
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("broadCastCameraActivity")
                    .putExtra("eventCameraService", CameraService.CameraEvent.SWITCH_CAMERA))
            }
            CoroutineScope(Dispatchers.IO).launch {
                PhoneSettings.updatePhone(this@CameraSettingsActivity, camera, true, object : PhoneSettings.SettingsCallback {
                    override fun onSuccess() {
                        // The stored phone is updated only after the server accepts the change.
                        PreferencesHelper.savePhone(this@CameraSettingsActivity, camera)
                        LocalBroadcastManager.getInstance(this@CameraSettingsActivity).sendBroadcast(Intent("broadCastCameraActivity")
                            .putExtra("eventCameraService", CameraService.CameraEvent.NAME_CAMERA_CHANGED).putExtra("camera", camera))
                        Toast.makeText(this@CameraSettingsActivity, R.string.settings_update_ok, Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    // On error the screen stays open with the edits kept, so saving can be
                    // retried.
                    override fun onError(error: String) {
                        Toast.makeText(this@CameraSettingsActivity, error, Toast.LENGTH_LONG).show()
                    }
                })
            }
        }
    }
}
