package org.webrtc

import android.content.Context
import android.util.AttributeSet

// The app's renderer: frames are dropped while the video is paused (idle mode).
class CustomSurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceViewRenderer(context, attrs) {

    @Volatile
    var paused = false
        private set

    fun pauseVideo() {
        paused = true
    }

    fun disableFpsReduction() {
        paused = false
    }

    fun clearImage() {
        post { invalidate() }
    }

    override fun onFrame(frame: VideoFrame) {
        if (!paused) super.onFrame(frame)
    }
}
