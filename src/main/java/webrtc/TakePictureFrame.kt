/*
 * A WebRTC video sink that captures one frame on request, either as a JPEG file or as a Base64
 * preview string. takePicture or takePreviewImage sets a flag and a listener under the shared
 * lock. The next onFrame converts that frame to a bitmap, rotates it by the stored orientation and
 * camera facing, and clears both flags, so each request captures a single frame. Saved pictures
 * are recompressed on an IO coroutine and reported on the main thread.
 */
package webrtc

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.JPEG
import android.graphics.Matrix
import android.util.Base64
import com.fenretec.camera.MyAppMitchCamera
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class TakePictureFrame : VideoSink {
    /**
     * Guards the request flags, the listener and the target path, which callers and the frame
     * thread share.
     */
    private val lock: Any = Any()
    var onEventTakePictureListener: OnEventTakePictureListener? = null
    private var takePicture = false
    private var takePreviewImage = false
    private var orientation = 0
    private var front = false
    private var absoluteNameFile : String? = null

    override fun onFrame(frame: VideoFrame) {
        synchronized(lock) {
            // Paired with the release below so the frame buffer stays valid while it is converted.
            frame.retain()

            if (takePicture || takePreviewImage) {

                if (takePicture) {
                    savePicture(frame)
                } else if (takePreviewImage) {
                    savePreviewImage(frame)
                }

                takePicture = false
                takePreviewImage = false
            }

            frame.release()
        }
    }

    /**
     * Asks for a Base64 preview of the next frame; a second request before that frame replaces the
     * listener.
     */
    fun takePreviewImage(onEventTakePictureListener: OnEventTakePictureListener?) {
        synchronized(lock) {
            this.takePreviewImage = true
            this.onEventTakePictureListener = onEventTakePictureListener
        }
    }

    /**
     * Asks for the next frame to be saved to absoluteNameFile; that file is deleted after
     * compression, and the listener gets the compressed copy's path.
     */
    fun takePicture(
        onEventTakePictureListener: OnEventTakePictureListener?,
        absoluteNameFile: String
    ) {
        synchronized(lock) {
            this.absoluteNameFile = absoluteNameFile
            this.takePicture = true
            this.onEventTakePictureListener = onEventTakePictureListener
        }
    }

    private fun savePicture(videoFrame: VideoFrame){
        Logger.log("savePicture")
        try {
            val yuvFrame = YuvFrame(videoFrame)
            val bitmapData = yuvFrame.bitmap
            if (bitmapData != null) {
                // Front and back cameras swap 90 and 270: orientation 2 rotates a front frame by
                // 90 degrees but a back frame by 270.
                val rotation = if (front) {
                    when (orientation) {
                        0 -> 0f
                        1 -> 180f
                        2 -> 90f
                        3 -> 270f
                        else -> 0f
                    }
                } else {
                    when (orientation) {
                        0 -> 0f
                        1 -> 180f
                        2 -> 270f
                        3 -> 90f
                        else -> 0f
                    }
                }

                // A failed rotation yields null, so the compress call below throws and the outer
                // catch reports it.
                val rotatedBitmap = try {
                    val matrix = Matrix()
                    matrix.postRotate(rotation % 360)
                    Bitmap.createBitmap(
                        bitmapData,
                        0,
                        0,
                        bitmapData.width,
                        bitmapData.height,
                        matrix,
                        true
                    )
                } catch (e: Exception) {
                    null
                }

                val file = File(absoluteNameFile!!)
                val fos = FileOutputStream(file)
                rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
                val listener = onEventTakePictureListener!!
                // The listener is held in a local so the coroutine keeps it even if a later
                // request replaces the field.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val context = MyAppMitchCamera.getInstance().applicationContext
                        val compressedImageFile = Compressor.compress(context, file) {
                            format(JPEG)
                            quality(90)
                        }
                        file.delete()
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.takePictureComplete(compressedImageFile.absolutePath)
                        }
                    } catch (e: Exception) {
                        // Errors here are reported on the IO thread, not the main thread.
                        listener.errorTakePicture(e)
                    }
                }
            } else {
                // A frame that yields no bitmap reports an error with no exception.
                onEventTakePictureListener!!.errorTakePicture(null)
            }
        } catch (e: Exception) {
            onEventTakePictureListener!!.errorTakePicture(e)
        }
    }

    private fun savePreviewImage(videoFrame: VideoFrame) {
        try {
            val yuvFrame = YuvFrame(videoFrame)
            // Unlike savePicture, a null bitmap throws here and is reported with that exception.
            val bitmapData = yuvFrame.bitmap!!

            val rotation = if (front) {
                when (orientation) {
                    0 -> 0f
                    1 -> 180f
                    2 -> 90f
                    3 -> 270f
                    else -> 0f
                }
            } else {
                when (orientation) {
                    0 -> 0f
                    1 -> 180f
                    2 -> 270f
                    3 -> 90f
                    else -> 0f
                }
            }

            val rotatedBitmap = try {
                val matrix = Matrix()
                matrix.postRotate(rotation % 360)
                Bitmap.createBitmap(
                    bitmapData,
                    0,
                    0,
                    bitmapData.width,
                    bitmapData.height,
                    matrix,
                    true
                )
            } catch (e: Exception) {
                null
            }

            val stream = ByteArrayOutputStream()
            // Previews use quality 80, while pictures are written at 100 and recompressed at 90.
            rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            val byteArray: ByteArray = stream.toByteArray()

            // Base64.DEFAULT puts line breaks in the output.
            val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)

            // Runs on the thread delivering frames, while the lock is still held.
            onEventTakePictureListener!!.takePictureComplete(encoded)

        } catch (e: Exception) {
            onEventTakePictureListener!!.errorTakePicture(e)
        }
    }

    fun updateRotation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * true selects the front-camera rotation table.
     */
    fun updateTypeCamera(front: Boolean) {
        this.front = front
    }


    /**
     * takePictureComplete receives a file path for pictures but a Base64 string for previews.
     */
    interface OnEventTakePictureListener {
        fun takePictureComplete(filePath: String)
        fun errorTakePicture(e: Exception?)
    }
}
