package tasks

import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import logging.Logger
import org.webrtc.SessionDescription

class LocalDescriptionRunnable(
    private val activity: ViewerCameraActivity,
    private val sdp: SessionDescription,
    private val indexUser: Int
) : Runnable {
    override fun run() {
        val roomClient = activity.roomClient ?: return
        Logger.log("Sending %s", sdp.type)
        // The initiator's local description is the offer and is sent as one. Missing parameters
        // count as not the initiator.
        if (activity.signalingParameters?.initiator == true) {
            roomClient.sendOfferSdp(sdp)
        } else {
            roomClient.sendAnswerSdp(sdp)
        }
    }
}
