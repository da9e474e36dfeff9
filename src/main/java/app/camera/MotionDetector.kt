package app.camera

import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import kotlin.math.abs

// Compares the luma of successive frames (5 per second) on a coarse grid; reports motion to the session.
class MotionDetector(private val session: CameraStreamSession) : VideoSink {
    @Volatile
    private var running = true
    private var previous: IntArray? = null
    private var lastCheckNs = 0L

    fun stopMotion() {
        running = false
    }

    private fun threshold() = when (session.mCamera.sensitivity) {
        1 -> 0.20
        2 -> 0.10
        else -> 0.05
    }

    override fun onFrame(frame: VideoFrame) {
        if (!running || !session.mCamera.detectionMotion) {
            // Clearing the baseline means the first frame after re-enabling only seeds the grid
            // instead of being compared with an old one.
            previous = null
            return
        }
        val now = System.nanoTime()
        // At most one comparison per 200 ms (5 per second).
        if (now - lastCheckNs < 200_000_000L) return
        lastCheckNs = now
        val i420 = frame.buffer.toI420()
        val grid = IntArray(GRID_W * GRID_H)
        try {
            val y = i420.dataY
            for (j in 0 until GRID_H) for (i in 0 until GRID_W) {
                // One luma byte per cell. For a 640x480 frame, cell (i, j) reads row 16j, column
                // 16i. The mask turns the signed byte into 0..255.
                grid[j * GRID_W + i] = y.get((j * i420.height / GRID_H) * i420.strideY + i * i420.width / GRID_W).toInt() and 0xff
            }
        } finally {
            i420.release()
        }
        val prev = previous
        previous = grid
        if (prev == null) return
        val changed = grid.indices.count { abs(grid[it] - prev[it]) > PIXEL_DELTA }
        // With 1200 cells, sensitivity 1 needs 240 changed cells, 2 needs 120, and any other value
        // needs 60.
        if (changed >= grid.size * threshold()) session.onMotionDetected()
    }

    companion object {
        private const val GRID_W = 40
        private const val GRID_H = 30
        private const val PIXEL_DELTA = 25
    }
}
