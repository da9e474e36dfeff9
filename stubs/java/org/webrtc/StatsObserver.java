// Stand-in for Google WebRTC's org.webrtc.StatsObserver.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
