// Stand-in for ExoPlayer internals: VideoFrameReleaseHelper (vsync duration and offset, display listener).
package com.google.android.exoplayer2.video;

public class VideoFrameReleaseHelper {
    public long vsyncDurationNs;
    public long vsyncOffsetNs;

    public static final class DisplayHelper {
        public interface Listener {
            void onDefaultDisplayChanged(android.view.Display defaultDisplay);
        }
    }
}
