// Stand-in for Google WebRTC's org.webrtc.GlRectDrawer: draws nothing.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {}
