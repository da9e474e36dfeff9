// Stand-in for Google WebRTC's org.webrtc.AudioSource.
package org.webrtc;

public class AudioSource {
    public void dispose() {}
}
