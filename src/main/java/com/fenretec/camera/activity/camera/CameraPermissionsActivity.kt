// Asks for the camera and microphone permissions, then returns to the camera screen (request 200)
package com.fenretec.camera.activity.camera

import android.Manifest.permission
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class CameraPermissionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both permissions in one request, code 200.
        ActivityCompat.requestPermissions(this, arrayOf(permission.CAMERA, permission.RECORD_AUDIO), 200)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty results mean the request was interrupted and count as refused; one denial is
        // enough for RESULT_CANCELED.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // The caller sees only OK or CANCELED, not which permission was refused.
        setResult(if (granted) RESULT_OK else RESULT_CANCELED)
        finish()
    }
}
