// Stand-in for Google WebRTC's org.webrtc.VideoFrameDrawer: no GL here, it only checks the frame.
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
                          int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        frame.getBuffer().toI420().release();
    }
}
