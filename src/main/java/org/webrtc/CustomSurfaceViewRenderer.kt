package org.webrtc

import android.content.Context
import android.util.AttributeSet

// The app's renderer: frames are dropped while the video is paused (idle mode).
class CustomSurfaceViewRenderer(context: Context, attrs: AttributeSet?) : SurfaceViewRenderer(context, attrs) {

    /**
     * Volatile because onFrame reads it on the frame-delivery thread, not the thread that pauses.
     */
    @Volatile
    private var paused = false

    fun pauseVideo() {
        paused = true
    }

    /**
     * This is what resumes frames after pauseVideo.
     */
    fun disableFpsReduction() {
        paused = false
    }

    fun clearImage() {
        // Posted so that invalidate runs on the UI thread.
        post { invalidate() }
    }

    override fun onFrame(frame: VideoFrame) {
        if (!paused) super.onFrame(frame)
    }
}
