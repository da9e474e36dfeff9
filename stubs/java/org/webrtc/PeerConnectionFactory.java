// Stand-in for Google WebRTC's org.webrtc.PeerConnectionFactory.
package org.webrtc;

import java.util.UUID;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {}

    public static class Builder {
        private JavaAudioDeviceModule audioDeviceModule;

        public Builder setOptions(Options options) { return this; }

        public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() { return new PeerConnectionFactory(audioDeviceModule); }
    }

    private final JavaAudioDeviceModule audioDeviceModule;

    private PeerConnectionFactory(JavaAudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    public static Builder builder() { return new Builder(); }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) { return new VideoSource(); }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        // The id gets a random suffix here, while WebRTC keeps the given id as the track id.
        VideoTrack track = new VideoTrack(id + "-" + UUID.randomUUID());
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource() { return new AudioSource(); }

    public AudioTrack createAudioTrack(String id, AudioSource source) { return new AudioTrack(id + "-" + UUID.randomUUID()); }

    public void dispose() {
        if (audioDeviceModule != null) audioDeviceModule.release();
    }
}
