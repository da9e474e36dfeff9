package app.socket.handlers;

import com.fenretec.camera.activity.viewer.ViewerCameraActivity;

import org.webrtc.IceCandidate;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import webrtc.AppRTCClient;
import webrtc.PeerConnectionClient;

/**
 * Runs one ICE candidate step for the viewer activity: mode 0 sends the candidate, any other mode
 * adds it as remote.
 */
public final class IceCandidateRunnable implements Runnable {

    // 0 sends a local candidate, anything else adds a remote one
    public final int mode;

    public final ViewerCameraActivity activity;

    public final IceCandidate candidate;

    public IceCandidateRunnable(ViewerCameraActivity viewerCameraActivity, IceCandidate iceCandidate, int i) {
        this.mode = i;
        this.activity = viewerCameraActivity;
        this.candidate = iceCandidate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppRTCClient appRTCClient;
        PeerConnectionClient peerConnectionClient;
        switch (this.mode) {
            case 0:
                ViewerCameraActivity viewerCameraActivity = this.activity;
                IceCandidate candidate = this.candidate;
                Intrinsics.checkNotNullParameter(viewerCameraActivity, "this$0");
                Intrinsics.checkNotNullParameter(candidate, "$candidate");
                appRTCClient = viewerCameraActivity.roomClient;
                // If roomClient is null the candidate is dropped silently, with no queueing or
                // retry.
                if (appRTCClient != null) {
                    appRTCClient.sendLocalIceCandidate(candidate);
                    return;
                }
                return;
            default:
                ViewerCameraActivity viewerCameraActivity2 = this.activity;
                IceCandidate candidate2 = this.candidate;
                Intrinsics.checkNotNullParameter(viewerCameraActivity2, "this$0");
                Intrinsics.checkNotNullParameter(candidate2, "$candidate");
                Logger.INSTANCE.log("onRemoteIceCandidate");
                peerConnectionClient = viewerCameraActivity2.peerClient;
                // The same applies to peerClient: a candidate that arrives while it is null is
                // discarded.
                if (peerConnectionClient != null) {
                    peerConnectionClient.addRemoteIceCandidate(candidate2, 0);
                    return;
                }
                return;
        }
    }
}
