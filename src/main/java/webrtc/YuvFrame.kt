package webrtc

import android.graphics.Bitmap
import org.webrtc.VideoFrame

// ARGB bitmap of a WebRTC I420 frame.
class YuvFrame(videoFrame: VideoFrame) {
    val bitmap: Bitmap?

    init {
        val i420 = videoFrame.buffer.toI420()
        bitmap = try {
            val w = i420.width
            val h = i420.height
            val y = i420.dataY
            val u = i420.dataU
            val v = i420.dataV
            val argb = IntArray(w * h)
            for (j in 0 until h) {
                for (i in 0 until w) {
                    // "and 0xff" undoes Byte's sign. Rows are indexed by stride because a row may
                    // be longer than width.
                    val yy = (y.get(j * i420.strideY + i).toInt() and 0xff) - 16
                    // One U and one V sample cover a 2x2 block. Pixel i=5, j=3 reads chroma row 1,
                    // column 2.
                    val uu = (u.get((j / 2) * i420.strideU + i / 2).toInt() and 0xff) - 128
                    val vv = (v.get((j / 2) * i420.strideV + i / 2).toInt() and 0xff) - 128
                    // Coefficients are scaled by 1024 and shr 10 scales back. For example, Y=235
                    // with U=V=128 gives c=261048, which is 254 per channel.
                    val c = 1192 * maxOf(yy, 0)
                    val r = ((c + 1634 * vv) shr 10).coerceIn(0, 255)
                    val g = ((c - 833 * vv - 400 * uu) shr 10).coerceIn(0, 255)
                    val b = ((c + 2066 * uu) shr 10).coerceIn(0, 255)
                    argb[j * w + i] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
                }
            }
            Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        } finally {
            // This runs on success and failure alike. Any exception leaves bitmap null.
            i420.release()
        }
    }
}
