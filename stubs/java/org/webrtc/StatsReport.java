// Stand-in for Google WebRTC's org.webrtc.StatsReport (legacy stats): the type the stats callbacks name.
package org.webrtc;

public class StatsReport {
}
