// Stand-in for Google WebRTC's org.webrtc.EglBase: no GL here, the surface calls do nothing.
package org.webrtc;

import android.view.Surface;

public class EglBase {
    public interface Context {}

    public static final int[] CONFIG_RECORDABLE = {1};

    private final Context context = new Context() {};
    public static EglBase create() { return new EglBase(); }

    public static EglBase create(Context sharedContext, int[] configAttributes) { return new EglBase(); }

    public Context getEglBaseContext() { return context; }

    public void createSurface(Surface surface) {}

    public void makeCurrent() {}

    public void swapBuffers() {}

    public void release() {}
}
