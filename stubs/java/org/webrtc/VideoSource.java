// Stand-in for Google WebRTC's org.webrtc.VideoSource: passes captured frames to its tracks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver observer = new CapturerObserver() {
        @Override public void onCapturerStarted(boolean success) {}
        @Override public void onCapturerStopped() {}

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack t : tracks) t.deliver(frame);
        }
    };

    public CapturerObserver getCapturerObserver() { return observer; }

    public void dispose() { tracks.clear(); }
}
