package streaming

import app.camera.CameraStreamSession
import java.util.Calendar
import logging.Logger
import webrtc.TakePictureFrame

// Sends the Base64 preview taken from a frame to the server, which pushes it to the viewers' lists.
class PreviewImageCallback(private val session: CameraStreamSession) : TakePictureFrame.OnEventTakePictureListener {

    /**
     * Stores the result as the camera's preview and stamps the local time before the update is
     * pushed.
     */
    override fun takePictureComplete(filePath: String) {
        session.mCamera.previewImage = filePath
        session.mCamera.localTime = session.dateFormat.format(Calendar.getInstance().time)
        session.updatePhoneRemote(session.mCamera, null, true)
    }

    /**
     * A failure is only logged; the camera keeps its previous preview.
     */
    override fun errorTakePicture(e: Exception?) {
        Logger.log("Preview image error: ${e?.message}")
    }
}
