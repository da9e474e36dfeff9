// Stand-in for Google WebRTC's org.webrtc.AudioTrack.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override public String kind() { return AUDIO_TRACK_KIND; }

    /**
     * Volume is ignored here; WebRTC applies it to playback.
     */
    public void setVolume(double volume) {}
}
