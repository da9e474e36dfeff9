// Stand-in for Google WebRTC's org.webrtc.VideoTrack: hands frames to its sinks and, once a call is up, to the remote side.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<VideoTrack> remotes = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    @Override public String kind() { return VIDEO_TRACK_KIND; }

    public void addSink(VideoSink sink) { sinks.addIfAbsent(sink); }

    void deliver(VideoFrame frame) {
        if (!enabled()) return;
        for (VideoSink sink : sinks) sink.onFrame(frame);
        for (VideoTrack remote : remotes) remote.deliver(frame);
    }

    @Override
    public void dispose() {
        super.dispose();
        sinks.clear();
        remotes.clear();
    }
}
