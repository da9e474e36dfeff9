// Chooses this phone's role (camera or viewer) and registers it on the server
package com.fenretec.camera.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import api.CameraApi
import app.camera.loading.addNewPhone
import app.device.PreferencesHelper
import com.fenretec.camera.R
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Type
import com.fenretec.camera.models.Viewer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class ChooseActivity : AppCompatActivity() {
    private val cameraApi: CameraApi by inject()
    var typeChoose = Type.VIEWER

    fun repository() = cameraApi

    /**
     * Throws if the layout has no choose_root.
     */
    fun rootLayout(): View = findViewById<View>(R.id.choose_root)!!

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose)
        // A message passed by the caller is shown once when the screen opens.
        intent.getStringExtra("messageInfo")?.let { showMessage(it) }
        findViewById<View>(R.id.button_choose_camera)!!.setOnClickListener { choose(Type.CAMERA) }
        findViewById<View>(R.id.button_choose_viewer)!!.setOnClickListener { choose(Type.VIEWER) }
    }

    /**
     * Registers this phone in the chosen role for the stored user.
     */
    private fun choose(type: Type) {
        typeChoose = type
        // Falls back to an empty id when no user is stored.
        val idUser = PreferencesHelper.getUser(this)?._id ?: ""
        val phone = if (type == Type.CAMERA) Camera(idUser, Build.MODEL, false) else Viewer(idUser, Build.MODEL)
        // Both buttons stay disabled until the result returns, so a second tap cannot start
        // another registration.
        setBusy(true)
        lifecycleScope.launch(Dispatchers.IO) {
            addNewPhone(phone)
            // Success is judged by re-reading the stored phone after addNewPhone, not from a
            // return value.
            val registered = PreferencesHelper.getPhone(this@ChooseActivity)
            withContext(Dispatchers.Main) {
                // Only a viewer stored with the same type and user leaves this screen; a camera
                // choice or any mismatch re-enables the buttons.
                if (type == Type.VIEWER && registered?.type == type.value && registered.idUser == idUser) {
                    startActivity(Intent(applicationContext, ListCameraActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                } else setBusy(false)
            }
        }
    }

    private fun setBusy(busy: Boolean) {
        findViewById<View>(R.id.choose_progress)!!.visibility = if (busy) View.VISIBLE else View.GONE
        findViewById<View>(R.id.button_choose_camera)!!.isEnabled = !busy
        findViewById<View>(R.id.button_choose_viewer)!!.isEnabled = !busy
    }
}
