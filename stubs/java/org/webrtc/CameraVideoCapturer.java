// Stand-in for Google WebRTC's org.webrtc.CameraVideoCapturer.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
        void onCameraDisconnected();
        void onCameraFreezed(String errorDescription);
        void onCameraOpening(String cameraName);
        void onFirstFrameAvailable();
        void onCameraClosed();
    }

    /**
     * Empty here; WebRTC's has onCameraSwitchDone and onCameraSwitchError.
     */
    interface CameraSwitchHandler {}

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
