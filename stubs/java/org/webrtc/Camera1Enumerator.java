// Stand-in for Google WebRTC's org.webrtc.Camera1Enumerator: a back and a front synthetic camera.
package org.webrtc;

public class Camera1Enumerator {
    static final String[] NAMES = {"Camera 0, Facing back, Orientation 90", "Camera 1, Facing front, Orientation 270"};

    /**
     * captureToTexture is ignored; frames are always I420 byte buffers.
     */
    public Camera1Enumerator(boolean captureToTexture) {}

    public String[] getDeviceNames() { return NAMES.clone(); }
    public boolean isFrontFacing(String deviceName) { return NAMES[1].equals(deviceName); }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler);
    }
}
