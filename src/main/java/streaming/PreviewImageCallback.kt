package streaming

import app.camera.CameraStreamSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import logging.Logger
import webrtc.TakePictureFrame

// Sends the Base64 preview taken from a frame to the server, which pushes it to the viewers' lists.
class PreviewImageCallback(private val session: CameraStreamSession) : TakePictureFrame.OnEventTakePictureListener {

    override fun takePictureComplete(filePath: String) {
        session.mCamera.previewImage = filePath
        session.mCamera.localTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(Calendar.getInstance().time)
        session.updatePhoneRemote(session.mCamera, null, true)
    }

    override fun errorTakePicture(e: Exception?) {
        Logger.log("Preview image error: ${e?.message}")
    }
}
