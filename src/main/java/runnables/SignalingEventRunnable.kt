package runnables

import com.fenretec.camera.activity.viewer.ViewerCameraActivity
import logging.Logger
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import webrtc.AppRTCClient.SignalingParameters

// Signalling steps of the live view: connected to the room, remote description, stats
class SignalingEventRunnable private constructor(
    private val activity: ViewerCameraActivity,
    private val params: SignalingParameters?,
    private val sdp: SessionDescription?,
    private val reports: Array<StatsReport>?
) : Runnable {
    /**
     * Exactly one payload is set, and run() picks its branch by which one is non-null.
     */
    constructor(activity: ViewerCameraActivity, params: SignalingParameters) : this(activity, params, null, null)
    constructor(activity: ViewerCameraActivity, sdp: SessionDescription) : this(activity, null, sdp, null)
    constructor(activity: ViewerCameraActivity, reports: Array<StatsReport>) : this(activity, null, null, reports)

    override fun run() {
        // Once the peer client is gone, every event is dropped.
        val peerClient = activity.peerClient ?: return
        if (params != null) {
            Logger.log("Creating peer connection, delay=%d ms", System.currentTimeMillis() - activity.startTime)
            activity.signalingParameters = params
            peerClient.createPeerConnection(null, activity.remoteSinks, null, params)
            // An offer that arrives with the room parameters means this side answers it at once.
            params.offerSdp?.let {
                peerClient.setRemoteDescription(it, 0)
                peerClient.createAnswer(0)
            }
            // Candidates go after the description; the client queues any that come before it is
            // set.
            params.iceCandidates?.forEach { peerClient.addRemoteIceCandidate(it, 0) }
        } else if (sdp != null) {
            // the offer comes before the room parameters that carry it: applied with them
            val signaling = activity.signalingParameters ?: return
            peerClient.setRemoteDescription(sdp, 0)
            // Only the non-initiator answers; an initiator just applies the answer it got.
            if (!signaling.initiator) peerClient.createAnswer(0)
        } else if (activity.inCall) {
            // reports cannot be null here, because the constructors set it whenever params and sdp
            // are both null.
            Logger.log("Stats: %d reports", reports!!.size)
        }
    }
}
