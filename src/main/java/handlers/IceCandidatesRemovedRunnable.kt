package handlers

import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import org.webrtc.IceCandidate

// mode 0: removals from the camera; 1: our own removals, sent to the camera
class IceCandidatesRemovedRunnable(
    private val activity: ViewerCameraActivity,
    private val candidates: Array<IceCandidate>,
    private val mode: Int
) : Runnable {
    override fun run() {
        // Any mode other than 0 sends. A null client skips the call silently.
        if (mode == 0) {
            activity.peerClient?.removeRemoteIceCandidates(candidates)
        } else {
            activity.roomClient?.sendLocalIceCandidateRemovals(candidates)
        }
    }
}
