// Shows the camera phone's log file (logsCamera.txt)
package com.fenretec.camera.activity.camera

import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenretec.camera.R
import java.io.File

class LogsCameraInfo : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logs_camera_info)
        // App-specific external documents folder.
        val logFile = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "logsCamera.txt")
        // A missing file shows empty text; an existing one is read whole into memory.
        findViewById<TextView>(R.id.text_view_logs)!!.text = if (logFile.exists()) logFile.readText() else ""
    }
}
