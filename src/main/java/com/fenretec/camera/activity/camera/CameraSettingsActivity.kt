// The camera phone's own settings (name, motion detection), saved on the server and in the stored phone
package com.fenretec.camera.activity.camera

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import api.PhoneTypeAdapter
import com.fenretec.camera.R
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.PhoneSettings

class CameraSettingsActivity : AppCompatActivity() {

    private val gson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_settings)
        val camera = intent.getSerializableExtra("camera") as Camera?
            ?: gson.fromJson(getSharedPreferences("mitchCamera", 0).getString("phone", ""), Phone::class.java) as Camera
        val editName = requireViewById<EditText>(R.id.edit_text_camera_name)
        val switchMotion = requireViewById<SwitchMaterial>(R.id.switch_motion_detection)
        editName.setText(camera.name)
        switchMotion.isChecked = camera.detectionMotion
        requireViewById<MaterialButton>(R.id.btn_save_camera_settings).setOnClickListener {
            camera.name = editName.text.toString()
            camera.detectionMotion = switchMotion.isChecked
            CoroutineScope(Dispatchers.IO).launch {
                PhoneSettings.updatePhone(this@CameraSettingsActivity, camera, true, object : PhoneSettings.SettingsCallback {
                    override fun onSuccess() {
                        getSharedPreferences("mitchCamera", 0).edit().putString("phone", gson.toJson(camera)).apply()
                        Toast.makeText(this@CameraSettingsActivity, R.string.camera_settings_saved, Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onError(error: String) {
                        Toast.makeText(this@CameraSettingsActivity, error, Toast.LENGTH_LONG).show()
                    }
                })
            }
        }
    }
}
