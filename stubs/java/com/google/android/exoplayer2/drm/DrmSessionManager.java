// Stand-in for ExoPlayer internals: DrmSessionManager.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
}
