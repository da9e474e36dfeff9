// Stand-in for Google WebRTC's org.webrtc.VideoSink.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
