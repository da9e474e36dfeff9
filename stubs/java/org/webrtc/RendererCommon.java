// Stand-in for Google WebRTC's org.webrtc.RendererCommon.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public interface RendererEvents {}

    public interface GlDrawer {}
}
