/*
 * Records WebRTC video frames, and microphone samples when withAudio is set, into an MP4 file,
 * then re-encodes that file with FFmpeg. prepareRecord builds an H.264 encoder whose input surface
 * is drawn on by a dedicated GL thread, an AAC encoder fed on a second thread, and one MediaMuxer
 * that both threads write to. The muxer starts once each track it waits for has been added, and
 * that step is guarded by a lock on this object. onFrame and the audio callback queue work only
 * while startRecord has set isRecord. stopRecord posts teardown to both threads, and whichever
 * thread finishes last stops the muxer, runs FFmpeg on the temporary file and reports the result
 * to the listener.
 */
package webrtc

import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame
import org.webrtc.VideoFrameDrawer
import org.webrtc.VideoSink
import org.webrtc.audio.JavaAudioDeviceModule
import logging.Logger
import com.arthenica.mobileffmpeg.FFmpeg

/**
 * Acts as both a VideoSink and the audio module's samples callback. sharedContext lets the
 * recording EGL context share textures with the renderer's context. withAudio decides whether an
 * audio thread and encoder are created at all.
 */
class RecordVideoFrame(private val sharedContext: EglBase.Context, private val withAudio: Boolean) :
    VideoSink,
    JavaAudioDeviceModule.SamplesReadyCallback {
    private val TAG = "RecordVideoFrame"
    private val VIDEO_MIME_TYPE = "video/avc" // H264 Advanced Video
    private val FRAME_RATE = 30 // 30fps
    private val IFRAME_INTERVAL = 5 // 5 seconds between I-frames
    /**
     * -1 means no size is known yet. The first frame seen by onFrame sets it to that frame's
     * rotated size, and initEncoder falls back to 320x240 if no frame arrived first.
     */
    private var outputFileWidth = -1
    private var outputFileHeight = -1
    private val AUDIO_MIME_TYPE = "audio/mp4a-latm"
    private var videoBufferInfo: BufferInfo? = null
    private var audioBufferInfo: BufferInfo? = null
    private var mInputSurface: Surface? = null
    private var videoRenderThread: HandlerThread? = null
    private var videoRenderThreadHandler: Handler? = null
    private var audioThread: HandlerThread? = null
    private var audioThreadHandler: Handler? = null
    /**
     * Kept from the first audio callback only. initEncoder reads its sample rate and channel
     * count, so the defaults 48000 and 1 apply if prepareRecord runs before any samples arrive.
     */
    private var audioSamples: JavaAudioDeviceModule.AudioSamples? = null
    private var eglBase: EglBase? = null
    private var drawer: GlRectDrawer? = null
    private var frameDrawer: VideoFrameDrawer? = null
    /**
     * Written by startRecord and prepareRelease on the caller's thread and read on both worker
     * threads, hence volatile.
     */
    @Volatile
    private var isRecord = false

    //video
    @Volatile
    private var videoTrackIndex = 0

    //audio
    @Volatile
    private var audioTrackIndex = 0
    /**
     * Presentation time in microseconds for the next audio input buffer. Each queued chunk
     * advances it, and release resets it to 0.
     */
    private var presTime: Long = 0
    private var audioEncoder: MediaCodec? = null
    private var videoEncoder: MediaCodec? = null
    internal var onEventRecordVideoListener: OnEventRecordVideoListener? = null
    internal lateinit var absoluteNameFile: String
    /**
     * The muxer writes to this path, which is the final name plus .temp. FFmpeg reads it to
     * produce absoluteNameFile, and it is deleted only when FFmpeg succeeds.
     */
    private lateinit var absoluteNameFileTemp: String
    @Volatile
    private var mediaMuxer: MediaMuxer? = null
    @Volatile
    private var muxerStarted = false
    @Volatile
    private var releaseAudioState = true
    @Volatile
    private var releaseVideoState = false
    /**
     * Presentation time of the first nonzero video output. It is subtracted from every later time
     * so the video track starts near zero.
     */
    private var videoFrameStart: Long = 0
    private var front = false
    /**
     * initEncoder reads this index to choose the orientation hint, and its mapping covers the
     * values 0 to 3.
     */
    private var orientation = 0

    /**
     * Callbacks raised by the report closures and by prepareRelease. recordVideoReleaseOK receives
     * the final file path.
     */
    interface OnEventRecordVideoListener {
        fun recordVideoReleaseOK(absoluteNameFile: String)
        fun errorRecordVideo(exception: Exception)
        fun recordVideoStatus(status: StatusRecordVideo)
    }

    /**
     * Pulls each ready AAC output buffer and writes it to the muxer. It returns when nothing
     * arrives within 10 ms, when end of stream is seen, or when the muxer is not running yet.
     * Exceptions from signalEndOfInputStream are swallowed.
     */
    private fun drainAudio(endOfStream: Boolean) {
        if (endOfStream) {
            Logger.tree.info("sending EOS to encoder")
            try {
                audioEncoder!!.signalEndOfInputStream()
            } catch (e: Exception) {
            }
        }
        while (true) {
            val outputBufferId = audioEncoder!!.dequeueOutputBuffer(
                audioBufferInfo!!,
                10000
            )
            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (endOfStream) {
                    Logger.tree
                        .info("no output available, spinning to await EOS")
                }
                break
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                val newFormat = audioEncoder!!.outputFormat
                Logger.tree
                    .info("encoder output format changed: $newFormat")
                // Adds the audio track, and starts the muxer only if the video track is already
                // in. The same lock guards the matching step in drainVideoEncoder, so only one
                // side calls start.
                synchronized(this) {
                    audioTrackIndex = mediaMuxer!!.addTrack(newFormat)
                    if (videoTrackIndex != -1 && !muxerStarted) {
                        Logger.tree
                            .info("mediaMuxer audio start")
                        mediaMuxer!!.start()
                        muxerStarted = true
                    }
                }
                // Output cannot be written before the muxer starts, so draining stops here and
                // resumes on a later call.
                if (!muxerStarted) {
                    break
                }
            } else if (outputBufferId < 0) {
                Logger.tree
                    .warn("unexpected result fr om encoder.dequeueOutputBuffer: $outputBufferId")
                // let's ignore it
            } else {
                try {
                    val audioOutputBuffers: ByteBuffer? =
                        audioEncoder?.getOutputBuffer(outputBufferId)
                    if (audioOutputBuffers == null) {
                        Logger.tree
                            .warn("audioOutputBuffers $outputBufferId was null")
                        break
                    } else {
                        if (audioBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            // The codec config data was pulled out and fed to the muxer when we got
                            // the INFO_OUTPUT_FORMAT_CHANGED status.
                            // Ignore it.
                            Logger.tree
                                .info("ignoring BUFFER_FLAG_CODEC_CONFIG")
                            audioBufferInfo!!.size = 0
                        }
                        if (audioBufferInfo!!.size != 0) {
                            if (!muxerStarted) {
                                break
                            }
                            // adjust the ByteBuffer values to match BufferInfo
                            audioOutputBuffers.position(audioBufferInfo!!.offset)
                            audioOutputBuffers.limit(audioBufferInfo!!.offset + audioBufferInfo!!.size)
                            mediaMuxer!!.writeSampleData(
                                audioTrackIndex,
                                audioOutputBuffers,
                                audioBufferInfo!!
                            )
                        }
                        audioEncoder!!.releaseOutputBuffer(outputBufferId, false)
                        // The end-of-stream flag is read after the buffer is released, because
                        // BufferInfo keeps its values until the next dequeue.
                        if (audioBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            if (!endOfStream) {
                                Logger.tree
                                    .info("reached end of stream unexpectedly")
                            } else {
                                Logger.tree
                                    .info("end of stream reached")
                            }
                            break // out of while
                        }
                    }
                } catch (e: Exception) {
                    // A write error is not thrown, since this runs inside an audio handler post.
                    // It is reported through the recording-error closure instead.
                    GlobalScope.launch(block = RecordVideoFrameReportRecordingErrorOnMainClosure(this@RecordVideoFrame))
                    break
                }
            }
        }
    }

    /**
     * The same drain loop for the H.264 encoder, run on the render thread after each drawn frame.
     * Unlike the audio drain, it throws on a null buffer, on a second format change, or on output
     * before the muxer starts. renderFrameOnRenderThread turns those throws into a recording-error
     * report.
     */
    private fun drainVideoEncoder(endOfStream: Boolean) {
        Logger.tree
            .info("drainEncoder($endOfStream)")
        if (endOfStream) {
            Logger.tree
                .info("sending EOS to encoder")
            // With surface input, end of stream is signalled this way rather than by queueing a
            // flagged buffer. Frames still queued after stopRecord reach this point because
            // isRecord is then false.
            videoEncoder!!.signalEndOfInputStream()
        }
        while (true) {
            val encoderStatus = videoEncoder!!.dequeueOutputBuffer(
                videoBufferInfo!!,
                10000
            )
            Logger.tree.info("VIDEO $encoderStatus")
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) { // no output available yet
                if (endOfStream) {
                    Logger.tree
                        .info("no output available audio, spinning to await EOS")
                }
                break
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw RuntimeException("format changed twice")
                }
                // should happen before receiving buffers, and should only happen once
                val newFormat = videoEncoder!!.outputFormat
                Logger.tree
                    .info("encoder output format changed: $newFormat")
                // Mirrors the audio step. It starts the muxer here only if the audio track is
                // already added, or if there is no audio, because audioTrackIndex is then 0.
                synchronized(this) {
                    videoTrackIndex = mediaMuxer!!.addTrack(newFormat)
                    if (audioTrackIndex != -1 && !muxerStarted) {
                        Logger.tree
                            .info("mediaMuxer video start")
                        mediaMuxer!!.start()
                        muxerStarted = true
                    }
                }
                if (!muxerStarted) {
                    break
                }
            } else if (encoderStatus < 0) {
                Logger.tree
                    .warn("unexpected result fr om encoder.dequeueOutputBuffer: $encoderStatus")
                // let's ignore it
            } else {
                try {
                    val encoderOutputBuffer =
                        videoEncoder?.getOutputBuffer(encoderStatus)
                    if (encoderOutputBuffer == null) {
                        throw RuntimeException("encoderOutputBuffer $encoderStatus was null")
                    }
                    if (videoBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        Logger.tree
                            .info("ignoring BUFFER_FLAG_CODEC_CONFIG")
                        videoBufferInfo!!.size = 0
                    }
                    if (videoBufferInfo!!.size != 0) {
                        if (!muxerStarted) {
                            throw RuntimeException("muxer hasn't started")
                        }
                        encoderOutputBuffer.position(videoBufferInfo!!.offset)
                        encoderOutputBuffer.limit(videoBufferInfo!!.offset + videoBufferInfo!!.size)
                        // Example: if the first nonzero time is 5,000,000 us, it becomes the base,
                        // so that frame is written as 0 and a later 5,033,333 is written as
                        // 33,333.
                        if (videoFrameStart == 0L && videoBufferInfo!!.presentationTimeUs != 0L) {
                            videoFrameStart = videoBufferInfo!!.presentationTimeUs
                        }
                        videoBufferInfo!!.presentationTimeUs = videoBufferInfo!!.presentationTimeUs - videoFrameStart
                        mediaMuxer!!.writeSampleData(
                            videoTrackIndex,
                            encoderOutputBuffer,
                            videoBufferInfo!!
                        )
                    }
                    videoEncoder!!.releaseOutputBuffer(encoderStatus, false)
                    if (videoBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        if (!endOfStream) {
                            Logger.tree
                                .info("reached end of stream unexpectedly")
                        } else {
                            Logger.tree
                                .info("end of stream reached")
                        }
                        break // out of while
                    }
                } catch (e: Exception) {
                    // Hands the buffer back before rethrowing, so the caller can report the error.
                    videoEncoder?.releaseOutputBuffer(encoderStatus, false)
                    throw e
                }
            }
        }
    }

    /**
     * Builds the optional audio thread and AAC encoder, the render thread, the muxer and the H.264
     * encoder, and returns false on the failures it catches. The EGL context is created later on
     * the render thread, which then reports that init succeeded.
     */
    private fun initEncoder(): Boolean {
        if (withAudio) {
            audioThread = HandlerThread(TAG + "AudioThread")
            audioThread!!.start()
            audioThreadHandler = Handler(audioThread!!.looper)
            audioBufferInfo = BufferInfo()
            // Stays -1 until the audio encoder reports its format. That lets
            // onWebRtcAudioRecordSamplesReady feed input before the muxer starts.
            audioTrackIndex = -1
            releaseAudioState = false
            try {
                audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE)
                val audioFormat = MediaFormat.createAudioFormat(
                    AUDIO_MIME_TYPE,
                    audioSamples?.sampleRate ?: 48000,
                    audioSamples?.channelCount ?: 1
                )
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 1024)
                audioFormat.setInteger(
                    MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC
                )
                audioEncoder!!.configure(
                    audioFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
                )
                audioEncoder!!.start()
                Logger.tree.warn("audioEncoder init")
            } catch (e: IOException) {
                // Only IOException is caught here, so other errors from configure or start
                // propagate to the caller of prepareRecord.
                return false
            }
        }
        videoRenderThread = HandlerThread(TAG + "VideoRenderThread")
        videoRenderThread!!.start()
        videoRenderThreadHandler = Handler(videoRenderThread!!.looper)
        videoBufferInfo = BufferInfo()
        releaseVideoState = false
        try {
            // The muxer writes the temporary file, and releaseMuxerVideo turns it into the final
            // file.
            mediaMuxer = MediaMuxer(absoluteNameFileTemp, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        // Front and back cameras map orientations 2 and 3 in opposite ways. For example, front
        // with 2 gives 90, and back with 2 gives 270. Any other value keeps 0. This is read only
        // here, so updateRotation and updateTypeCamera must run before prepareRecord to take
        // effect.
        var rotation = 0f
        if (front) {
            when (orientation) {
                0 -> rotation = 0f
                1 -> rotation = 180f
                2 -> rotation = 90f
                3 -> rotation = 270f
            }
        } else {
            when (orientation) {
                0 -> rotation = 0f
                1 -> rotation = 180f
                2 -> rotation = 270f
                3 -> rotation = 90f
            }
        }
        mediaMuxer!!.setOrientationHint((rotation % 360).toInt())
        muxerStarted = false
        // Falls back to 320x240 when no frame has arrived yet to supply the real size.
        if (outputFileWidth == -1) {
            outputFileWidth = 320
            outputFileHeight = 240
        }
        val format = MediaFormat.createVideoFormat(
            VIDEO_MIME_TYPE,
            outputFileWidth,
            outputFileHeight
        )
        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL)
        try {
            videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE)
            videoEncoder!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The input surface is created after configure and before start, as MediaCodec
            // requires for surface input.
            mInputSurface = videoEncoder!!.createInputSurface()
            videoEncoder!!.start()
            Logger.tree.warn("videoEncoder init")
            // EGL setup is posted so the context is current on the render thread. That is the same
            // thread that later draws each frame into the encoder's surface.
            videoRenderThreadHandler!!.post {
                eglBase = EglBase.create(
                    sharedContext,
                    EglBase.CONFIG_RECORDABLE
                )
                eglBase!!.createSurface(mInputSurface)
                eglBase?.makeCurrent()
                drawer = GlRectDrawer()
                GlobalScope.launch(block = RecordVideoFrameReportInitOkOnMainClosure(this))
                Logger.tree
                    .warn("videoEncoder init OK 1")
            }
            // Runs on the calling thread, possibly before the posted EGL setup has run.
            videoTrackIndex = -1
            Logger.tree.warn("videoEncoder init OK 2")
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Clears isRecord to stop new frames and samples, then posts teardown behind any work already
     * queued on each thread. As a result, pending frames are drawn and drained first. The status
     * callback runs on the caller's thread.
     */
    private fun prepareRelease() {
        onEventRecordVideoListener?.recordVideoStatus(StatusRecordVideo.PREPARE_RELEASE)
        isRecord = false
        Logger.tree
            .info("releasing encoder objects")
        // This handler is null when recording without audio. Then only the video post runs, and
        // releaseAudioState is already true.
        audioThreadHandler?.post {
            if (audioEncoder != null) {
                audioEncoder!!.stop()
                audioEncoder!!.release()
                audioEncoder = null
            }
            audioThread?.quit()
            presTime = 0
            audioSamples = null
            Logger.tree
                .info("releasing audio OK")
            releaseAudioState = true
            // Each thread sets its own flag and checks the other's, so whichever finishes second
            // releases the muxer. If both see the other's flag, the null check in
            // releaseMuxerVideo makes the second call skip the muxer.
            if (releaseVideoState) {
                releaseMuxerVideo()
            }
        }
        videoRenderThreadHandler!!.post {
            if (videoEncoder != null) {
                videoEncoder!!.stop()
                videoEncoder!!.release()
                videoEncoder = null
            }
            videoFrameStart = 0
            eglBase?.release()
            videoRenderThread?.quit()
            Logger.tree
                .info("releasing video OK")
            releaseVideoState = true
            if (releaseAudioState) {
                releaseMuxerVideo()
            }
        }
    }

    /**
     * Synchronized on this, like the addTrack steps, so muxer teardown cannot overlap a track
     * being added. It stops and releases the muxer, then has FFmpeg re-encode the temporary file
     * into absoluteNameFile with h264 at crf 30 and aac. An rc of 0 reports release OK, and any
     * other rc or an exception reports release KO.
     */
    @Synchronized
    private fun releaseMuxerVideo() {
        Logger.tree.info("releasing mediaMuxer START")
        if (mediaMuxer != null) {
            try {
                // A failure to stop is logged, and release is still attempted.
                mediaMuxer!!.stop()
            } catch (e: Exception) {
                Logger.tree
                    .info("releasing mediaMuxer ERROR %s", e.message)
            }
            try {
                mediaMuxer!!.release()
                // FFmpeg.execute runs synchronously, so the worker thread that released last waits
                // here until encoding ends.
                val rc = FFmpeg.execute(
                    "-i $absoluteNameFileTemp -vcodec h264 -crf 30 -acodec aac $absoluteNameFile"
                )

                if (rc == 0) {
                    Logger.tree.info("Command execution completed successfully.")
                    GlobalScope.launch {
                        withContext(Dispatchers.Main, RecordVideoFrameReportReleaseOkClosure(this@RecordVideoFrame))
                    }
                } else if (rc == 255) {
                    Logger.tree.info("Command execution cancelled by user.")
                    GlobalScope.launch {
                        withContext(Dispatchers.Main, RecordVideoFrameReportReleaseKoClosure(this@RecordVideoFrame))
                    }
                } else {
                    Logger.tree.info(
                        "Command execution failed with rc=%d and the output below.",
                        rc
                    )
                    GlobalScope.launch {
                        withContext(Dispatchers.Main, RecordVideoFrameReportReleaseKoClosure(this@RecordVideoFrame))
                    }
                }

                // The temporary file is kept unless FFmpeg returned 0.
                if (rc == 0) File(absoluteNameFileTemp).delete()
            } catch (e: Exception) {
                Logger.tree
                    .info("releasing mediaMuxer ERROR %s", e.message)
                GlobalScope.launch {
                    withContext(Dispatchers.Main, RecordVideoFrameReportReleaseKoClosure(this@RecordVideoFrame))
                }
            }
            // Cleared so that a later call skips stop and release.
            mediaMuxer = null
        }
        muxerStarted = false
        Logger.tree.info("releasing mediaMuxer OK")
    }

    /**
     * Runs on the render thread, where the EGL context is current. It draws the frame into the
     * encoder's input surface at the output size, releases the frame that onFrame retained, drains
     * the encoder, then swaps buffers to submit the drawn image.
     */
    private fun renderFrameOnRenderThread(frame: VideoFrame) {
        // Created lazily here so that it is used only on the render thread.
        if (frameDrawer == null) {
            frameDrawer = VideoFrameDrawer()
        }
        frameDrawer!!.drawFrame(
            frame, drawer, null, 0, 0,
            outputFileWidth, outputFileHeight
        )
        frame.release()
        try {
            // After stopRecord, isRecord is false, so frames still queued signal end of stream and
            // drain it.
            drainVideoEncoder(!isRecord)
        } catch (e: Exception) {
            GlobalScope.launch {
                withContext(Dispatchers.Main, RecordVideoFrameReportRecordingErrorClosure(this@RecordVideoFrame))
            }
        }
        eglBase!!.swapBuffers()
    }

    /**
     * Retains the frame so it stays valid after this call returns, because drawing happens later
     * on the render thread.
     */
    override fun onFrame(frame: VideoFrame) {
        frame.retain()
        // The first frame's rotated size fixes the output size, so frames that arrive before
        // prepareRecord decide the encoder's dimensions.
        if (outputFileWidth == -1) {
            outputFileWidth = frame.rotatedWidth
            outputFileHeight = frame.rotatedHeight
        }
        if (isRecord) {
            videoRenderThreadHandler!!.post { renderFrameOnRenderThread(frame) }
        } else {
            frame.release()
        }
    }

    /**
     * Stores the first samples for their format, then posts encoding to the audio thread while
     * recording is on.
     */
    override fun onWebRtcAudioRecordSamplesReady(audioSamples: JavaAudioDeviceModule.AudioSamples) {
        if (withAudio) {
            if (this.audioSamples == null) {
                this.audioSamples = audioSamples
            }
            if (isRecord) {
                audioThreadHandler!!.post {
                    try {
                        // Input is fed before the audio format is known, so that the track can be
                        // added, and again after the muxer starts. Samples are dropped while the
                        // audio track waits for the video track.
                        if (audioTrackIndex == -1 || muxerStarted) {
                            // With a timeout of 0, the samples are skipped when no input buffer is
                            // free, but output is still drained.
                            val inputBufferId = audioEncoder!!.dequeueInputBuffer(0)
                            if (inputBufferId >= 0) {
                                val inputBuffer = audioEncoder!!.getInputBuffer(inputBufferId)
                                inputBuffer?.clear()
                                val data = audioSamples.data
                                inputBuffer?.put(data)
                                // Queued at presTime. presTime then grows by size * 125 / 12, so a
                                // 960-byte chunk advances it by 10,000.
                                audioEncoder!!.queueInputBuffer(inputBufferId, 0, data.size, presTime, 0)
                                // advance the presentation time by the duration of the queued PCM data
                                presTime += data.size * 125 / 12L
                            }
                            // isRecord is read again on the audio thread, so a chunk still queued
                            // after recording stops asks for end of stream.
                            drainAudio(!isRecord)
                        }
                    } catch (e: RuntimeException) {
                        GlobalScope.launch(block = RecordVideoFrameReportRecordingErrorOnMainClosure(this))
                    }
                }
            }
        }
    }

    /**
     * Sets both paths, posts the INIT report, then builds the encoders on the calling thread. A
     * false result posts the init-error report. stopRecord needs this to have run first, because
     * prepareRelease dereferences the render handler.
     */
    fun prepareRecord(absoluteNameFile: String) {
        absoluteNameFileTemp = "$absoluteNameFile.temp"
        this.absoluteNameFile = absoluteNameFile
        GlobalScope.launch {
            withContext(Dispatchers.Main, RecordVideoFrameReportInitClosure(this@RecordVideoFrame))
        }
        if (!initEncoder()) {
            GlobalScope.launch {
                withContext(Dispatchers.Main, RecordVideoFrameReportInitErrorClosure(this@RecordVideoFrame))
            }
        }
    }

    fun setEventListener(onEventRecordVideoListener: OnEventRecordVideoListener) {
        this.onEventRecordVideoListener = onEventRecordVideoListener
    }

    /**
     * onFrame and the audio callback check this flag before queueing any work.
     */
    fun startRecord() {
        isRecord = true
    }

    fun stopRecord() {
        prepareRelease()
    }

    /**
     * Only initEncoder uses this value, so a change after prepareRecord does not alter the current
     * file.
     */
    fun updateRotation(orientation: Int) {
        this.orientation = orientation
    }

    fun updateTypeCamera(front: Boolean) {
        this.front = front
    }

    /**
     * Values passed to recordVideoStatus. prepareRelease sends PREPARE_RELEASE directly.
     */
    enum class StatusRecordVideo {
        INIT,
        INIT_ERROR,
        INIT_OK,
        RECORDING_ERROR,
        RECORDING,
        RELEASE_KO,
        PREPARE_RELEASE
    }
}
