package app.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.OrientationEventListener
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import api.CameraApi
import app.device.DeviceUtils
import app.device.PreferencesHelper
import com.fenretec.camera.R
import com.fenretec.camera.models.Action
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.GalleryItem
import com.fenretec.camera.models.StatusCamera
import com.fenretec.camera.models.StatusRecord
import com.fenretec.camera.service.ConnectionEvent
import com.fenretec.camera.service.camera.AlarmCameraService
import com.fenretec.camera.service.camera.CameraService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CustomSurfaceViewRenderer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.audio.JavaAudioDeviceModule
import repository.CacheRepository
import webrtc.AppRTCClient
import webrtc.PeerConnectionClient
import webrtc.RTCClientSocketIO
import webrtc.RecordVideoFrame
import webrtc.TakePictureFrame

// The camera phone's streaming session: capture, signalling, one peer per viewer, viewer commands, motion detection.
class CameraStreamSession(
    val context: Context,
    val mCamera: Camera,
    private val listener: CameraListener,
    val localRenderer: CustomSurfaceViewRenderer?,
    val mApiService: CameraApi,
    private val cacheRepository: CacheRepository
) : AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {

    interface SettingsCallback {
        fun onSuccess()
        fun onError(error: String)
    }

    interface CameraListener {
        fun onReady()
        fun onLog(infoLogs: String, isError: Boolean)
        fun onConnectionsChanged(event: ConnectionEvent, countUsers: Int)
    }

    /**
     * A fixed sink in the capture chain whose target can be swapped; a null target drops frames.
     */
    class ProxyVideoSink : VideoSink {
        var sink: VideoSink? = null

        @Synchronized
        override fun onFrame(frame: VideoFrame) {
            sink?.onFrame(frame)
        }
    }

    var initialized = false
    var appRtcClient: AppRTCClient? = null
    var peerConnectionClient: PeerConnectionClient? = null
    var signalingParameters: AppRTCClient.SignalingParameters? = null
    var videoCapturer: VideoCapturer? = null
    val videoSinkProxy = ProxyVideoSink()
    val videoSinks: MutableList<VideoSink> = CopyOnWriteArrayList()
    var takePictureFrame: TakePictureFrame? = null
    var motionDetector: MotionDetector? = null
    var orientationListener: OrientationEventListener? = null
    /**
     * Parallel to connectionStates and indexed by the peer index given to PeerConnectionClient.
     * Entries are only appended, never removed, so an index stays valid for the session.
     */
    val connectionIds: MutableList<String?> = CopyOnWriteArrayList()
    /**
     * True only between onIceConnected and onIceDisconnected for that index.
     */
    val connectionStates: MutableList<Boolean> = CopyOnWriteArrayList()
    /**
     * -1 while no viewer owns a recording.
     */
    var recordViewerId = -1
    var recordingVideo = false
    var batteryReceiverRegistered = false
    private var recordVideoFrame: RecordVideoFrame? = null
    private var recordStart = 0L
    var eglBase: EglBase? = null
    private var orientation = 0
    private var motionGroup: String? = null
    /**
     * -1 means no audio state is saved, which makes restoreAudio a no-op.
     */
    private var savedAudioMode = -1
    private var savedSpeakerphone = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val phoneUpdates = Mutex()
    /**
     * A new formatter on every read, because SimpleDateFormat is not thread-safe and this runs on
     * both main and IO threads. The result is also used in file names.
     */
    val dateFormat get() = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())

    val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            if (level < 0) return
            // Scaled to 0..100, e.g. level 45 with scale 50 gives 90.0.
            val percent = level * 100f / scale
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
            // An unchanged level and status send nothing, so only real changes cause a PUT.
            if (percent == mCamera.batteryLevel && status == mCamera.batteryStatus) return
            mCamera.batteryLevel = percent
            mCamera.batteryStatus = status
            // The extra is in tenths of a degree, e.g. 315 becomes 31.5.
            mCamera.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
            mCamera.localTime = dateFormat.format(Calendar.getInstance().time)
            updatePhoneRemote(mCamera, null, true)
        }
    }

    private val cameraEvents = object : CameraVideoCapturer.CameraEventsHandler {
        override fun onCameraError(errorDescription: String) = log(StatusCamera.ERROR_DEFAULT.name, true)
        override fun onCameraDisconnected() = log(StatusCamera.DISCONNECTED.name, true)
        override fun onCameraFreezed(errorDescription: String) = log(StatusCamera.FREEZED.name, true)
        override fun onCameraOpening(cameraName: String) = log(StatusCamera.OPENING.name, false)
        override fun onFirstFrameAvailable() {
            // The listener is only ever called on the main thread.
            mainHandler.post { listener.onReady() }
        }
        override fun onCameraClosed() = log(StatusCamera.CLOSED.name, false)
    }

    private fun log(info: String, isError: Boolean) {
        Logger.log(info)
        mainHandler.post { listener.onLog(info, isError) }
    }

    /**
     * Resolution 1 and 2 select 320x240 and 640x480; any other value gives 1280x720.
     */
    private fun captureSize() = when (mCamera.resolution) {
        1 -> intArrayOf(320, 240)
        2 -> intArrayOf(640, 480)
        else -> intArrayOf(1280, 720)
    }

    fun initCamera() {
        initialized = true
        // Must exist before the renderer, the PeerConnectionClient and any RecordVideoFrame use
        // its context.
        eglBase = EglBase.create()
        localRenderer?.init(eglBase!!.eglBaseContext, null)
        localRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        videoSinkProxy.sink = localRenderer
        takePictureFrame = TakePictureFrame().apply { updateTypeCamera(mCamera.typeCamera) }
        motionDetector = MotionDetector(this)
        // Every captured frame is fanned out to these sinks, so a recorder added later sees the
        // same frames.
        videoSinks.addAll(listOf(videoSinkProxy, takePictureFrame!!, motionDetector!!))
        orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(degrees: Int) {
                if (degrees == ORIENTATION_UNKNOWN) return
                // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 1, and 315 gives 4,
                // which wraps to 0.
                val o = ((degrees + 45) / 90) % 4
                if (o == orientation) return
                orientation = o
                mCamera.currentFrameOrientation = o * 90f
                takePictureFrame?.updateRotation(o)
                recordVideoFrame?.updateRotation(o)
                sendInfoToViewers()
            }
        }.apply { if (canDetectOrientation()) enable() }
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // triggers a first update.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        batteryReceiverRegistered = true
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Saved before being changed so that restoreAudio can put them back.
        savedAudioMode = audioManager.mode
        savedSpeakerphone = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = true
        val enumerator = Camera1Enumerator(false)
        // typeCamera true selects a front-facing device. Without a match the first device is used;
        // with no device at all this throws.
        val name = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) == mCamera.typeCamera } ?: enumerator.deviceNames[0]
        videoCapturer = enumerator.createCapturer(name, cameraEvents)
        val size = captureSize()
        val params = PeerConnectionClient.PeerConnectionParameters(
            loopback = false, tracing = false, useCamera2 = false, videoWidth = size[0], videoHeight = size[1],
            videoFps = 30, videoMaxBitrate = 0, videoCodec = "VP9", videoCodecHwAcceleration = true, videoFlexfecEnabled = false,
            audioStartBitrate = 0, audioCodec = "opus", noAudioProcessing = false, aecDump = false, saveInputAudioToFile = false,
            useOpenSLES = false, disableBuiltInAEC = false, disableBuiltInAGC = false, disableBuiltInNS = false,
            disableWebRtcAGCAndHPF = false, enableRtcEventLog = false,
            dataChannelParameters = PeerConnectionClient.DataChannelParameters(true, -1, -1, "", false, -1)
        )
        peerConnectionClient = PeerConnectionClient(context.applicationContext, eglBase, params, this,
            JavaAudioDeviceModule.SamplesReadyCallback { recordVideoFrame?.onWebRtcAudioRecordSamplesReady(it) }).apply {
            // The factory must exist before local media is created.
            createPeerConnectionFactory(PeerConnectionFactory.Options())
            setSpeakerMute(true)
            setMicroMute(false)
            // videoSinks is read on every frame; CopyOnWriteArrayList lets recorders be added and
            // removed meanwhile.
            createLocalMedia(VideoSink { frame -> videoSinks.forEach { it.onFrame(frame) } }, videoCapturer)
        }
        mCamera.stateCamera = true
        updatePhoneRemote(mCamera, null, true)
        appRtcClient = RTCClientSocketIO(this)
        // Joining the room comes last, so offers to viewers already carry the local tracks.
        appRtcClient!!.connectCameraToRoom(context.getString(R.string.url_api))
    }

    fun switchCamera() {
        peerConnectionClient?.switchCamera()
        // Both frame consumers are told the new side, so pictures and recordings follow the
        // switched lens.
        mCamera.typeCamera = !mCamera.typeCamera
        mCamera.flash = false
        takePictureFrame?.updateTypeCamera(mCamera.typeCamera)
        recordVideoFrame?.updateTypeCamera(mCamera.typeCamera)
        saveCamera()
        updatePhoneRemote(mCamera, null, true)
        sendInfoToViewers()
    }

    fun restoreAudio() {
        if (savedAudioMode == -1) return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = savedAudioMode
        audioManager.isSpeakerphoneOn = savedSpeakerphone
        savedAudioMode = -1
    }

    // One PUT at a time, in the order the updates are made, so that an older state never reaches the server last
    fun updatePhoneRemote(camera: Camera, callback: SettingsCallback?, force: Boolean) {
        // UNDISPATCHED runs up to the lock on the caller's thread, so callers queue on the Mutex
        // in call order.
        CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            phoneUpdates.withLock {
                try {
                    // A null _id throws here and is reported through the exception continuation.
                    val result = mApiService.sendPhoneUpdate(camera._id!!, camera, force)
                    // The server must echo back an equal Camera; a different body counts as an
                    // unknown error.
                    val block = if (!result.isSuccessful) UpdatePhoneServerErrorContinuation(callback, this@CameraStreamSession, result)
                    else if (result.body() == camera) UpdatePhoneSuccessContinuation(callback)
                    else UpdatePhoneUnknownErrorContinuation(callback, this@CameraStreamSession)
                    // The continuations, and therefore the callback, run on the main thread.
                    CoroutineScope(Dispatchers.Main).launch(block = block)
                } catch (e: Exception) {
                    CoroutineScope(Dispatchers.Main).launch(block = UpdatePhoneExceptionContinuation(callback, this@CameraStreamSession, e))
                }
            }
        }
    }

    private fun saveCamera() = PreferencesHelper.savePhone(context, mCamera)

    private fun sendEvent(event: CameraService.CameraEvent, info: String) {
        (context as? CameraService)?.let { CameraService.sendEvent(it, event, info) }
    }

    private fun sendToViewer(action: Action, options: Any?, idViewer: Int) {
        // idConnectionViewer tells the viewer which peer index it is.
        val message = JSONObject().put("action", action.name).put("options", options).put("idConnectionViewer", idViewer)
        peerConnectionClient?.sendMessage(message.toString(), idViewer)
    }

    fun sendMessageToViewer(action: Action, statusRecord: StatusRecord, idViewer: Int) = sendToViewer(action, statusRecord.name, idViewer)

    private fun infoCamera() = JSONObject()
        .put("frameOrientation", mCamera.currentFrameOrientation.toInt().toString())
        .put("maxZoom", mCamera.maxZoom.toString())
        .put("typeCamera", mCamera.typeCamera.toString())
        .put("currentZoom", mCamera.currentZoom.toString())
        .put("alarmActive", mCamera.alarmActive.toString())

    private fun sendInfoToViewers() {
        // Only connected viewers get the update; closed indexes are skipped.
        connectionStates.forEachIndexed { i, on -> if (on) sendToViewer(Action.INFO_CAMERA_TO_VIEWER, infoCamera(), i) }
    }

    private fun countViewers() = connectionStates.count { it }

    private fun handleViewerMessage(message: String) {
        val json = JSONObject(message)
        // An unknown action throws here; onDataChannel catches the exception and logs it.
        val action = Action.valueOf(json.getString("action"))
        // Without an id, the command is credited to the last connected viewer, or to -1 if none is
        // connected.
        val idViewer = json.optInt("idConnectionViewer", connectionStates.lastIndexOf(true))
        when (action) {
            Action.ZOOM -> {
                // options holds the zoom level as a number.
                mCamera.currentZoom = json.getDouble("options").toFloat()
                CoroutineScope(Dispatchers.IO).launch(block = SaveZoomInfoContinuation(this))
                sendInfoToViewers()
            }
            Action.FLASH -> mCamera.flash = json.getBoolean("options")
            Action.SWITCH -> switchCamera()
            Action.TAKE_PICTURE -> takePicture(idViewer)
            Action.RECORD_VIDEO -> recordVideo(idViewer)
            Action.TURN_ON_ALARM -> startAlarm()
            Action.TURN_OFF_ALARM -> stopAlarm()
            Action.MUTE -> peerConnectionClient?.setSpeakerMute(json.getBoolean("options"), idViewer)
            else -> {}
        }
    }

    private fun galleryUpload(item: GalleryItem, file: File, mime: String): Pair<okhttp3.RequestBody, MultipartBody.Part> {
        // As called here, typeData is 0 for pictures and 1 for videos, and typeRecord is 1 for
        // motion pictures. nameGroup ties together the pictures of one motion event.
        val metadata = JSONObject().put("idPhone", item.idPhone).put("name", item.name).put("typeData", item.typeData)
            .put("typeRecord", item.typeRecord).put("date", item.date).put("duration", item.duration).put("nameGroup", item.nameGroup)
        return metadata.toString().toRequestBody("application/json; charset=utf-8".toMediaType()) to
            MultipartBody.Part.createFormData("upload", item.name, file.asRequestBody(mime.toMediaType()))
    }

    /**
     * Falls back to internal storage when external files are unavailable.
     */
    private fun mediaFile(dir: String, name: String) = File(context.getExternalFilesDir(dir) ?: context.filesDir, name)

    private fun takePicture(idViewer: Int) {
        val date = dateFormat.format(Calendar.getInstance().time)
        // The viewer sees IN_PROGRESS, then SAVE_WS_IN_PROGRESS once the file exists and the
        // upload starts.
        sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.IN_PROGRESS, idViewer)
        takePictureFrame?.takePicture(object : TakePictureFrame.OnEventTakePictureListener {
            override fun takePictureComplete(filePath: String) {
                sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.SAVE_WS_IN_PROGRESS, idViewer)
                val file = File(filePath)
                val (body, part) = galleryUpload(GalleryItem(mCamera._id, file.name, 0, 0, date, "0", filePath, null), file, "image/jpeg")
                CoroutineScope(Dispatchers.IO).launch(block = TakePictureCompleteContinuation(this@CameraStreamSession, body, part, idViewer, file))
            }

            override fun errorTakePicture(e: Exception?) = sendMessageToViewer(Action.TAKE_PICTURE, StatusRecord.ERROR, idViewer)
        }, mediaFile(Environment.DIRECTORY_PICTURES, "$date.jpg").absolutePath)
    }

    private fun recordVideo(idViewer: Int) {
        // A second request toggles the recording: the owner stops it, and anyone else is told one
        // is already running.
        if (recordingVideo) {
            if (idViewer != recordViewerId) return sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.ALREADY_PROGRESS, idViewer)
            sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.PREPARE_VIDEO_RELEASE, idViewer)
            recordVideoFrame?.stopRecord()
            return
        }
        recordingVideo = true
        recordViewerId = idViewer
        val date = dateFormat.format(Calendar.getInstance().time)
        // Needs the eglBase created in initCamera.
        val recorder = RecordVideoFrame(eglBase!!.eglBaseContext, true)
        recorder.updateRotation(orientation)
        recorder.updateTypeCamera(mCamera.typeCamera)
        recorder.setEventListener(object : RecordVideoFrame.OnEventRecordVideoListener {
            override fun recordVideoReleaseOK(absoluteNameFile: String) {
                videoSinks.remove(recorder)
                recordVideoFrame = null
                // recordViewerId is read at callback time rather than captured, so it names the
                // current owner.
                sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.SAVE_WS_IN_PROGRESS, recordViewerId)
                val file = File(absoluteNameFile)
                // Whole seconds since INIT_OK, e.g. 12_345 ms gives "12".
                val duration = ((System.currentTimeMillis() - recordStart) / 1000).toString()
                val (body, part) = galleryUpload(GalleryItem(mCamera._id, file.name, 1, 0, date, duration, absoluteNameFile, null), file, "video/mp4")
                CoroutineScope(Dispatchers.IO).launch(block = RecordVideoReleaseContinuation(this@CameraStreamSession, body, part, file))
            }

            override fun errorRecordVideo(exception: Exception) = recordVideoStatus(RecordVideoFrame.StatusRecordVideo.RECORDING_ERROR)

            override fun recordVideoStatus(status: RecordVideoFrame.StatusRecordVideo) {
                when (status) {
                    RecordVideoFrame.StatusRecordVideo.INIT_OK -> {
                        recordStart = System.currentTimeMillis()
                        recorder.startRecord()
                        sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.INIT_VIDEO_OK, recordViewerId)
                    }
                    RecordVideoFrame.StatusRecordVideo.INIT_ERROR, RecordVideoFrame.StatusRecordVideo.RECORDING_ERROR,
                    RecordVideoFrame.StatusRecordVideo.RELEASE_KO -> {
                        // Errors from a recorder that is no longer current are ignored, so a stale
                        // callback cannot reset a newer recording.
                        if (recordVideoFrame !== recorder) return
                        videoSinks.remove(recorder)
                        recordVideoFrame = null
                        if (status == RecordVideoFrame.StatusRecordVideo.RECORDING_ERROR) recorder.stopRecord()
                        sendMessageToViewer(Action.RECORD_VIDEO, StatusRecord.ERROR, recordViewerId)
                        recordingVideo = false
                        recordViewerId = -1
                    }
                    else -> {}
                }
            }
        })
        // Assigned before prepareRecord, since an immediate INIT_ERROR is dropped unless
        // recordVideoFrame is already this recorder.
        recordVideoFrame = recorder
        videoSinks.add(recorder)
        recorder.prepareRecord(mediaFile(Environment.DIRECTORY_MOVIES, "$date.mp4").absolutePath)
    }

    private fun startAlarm() {
        val intent = Intent(context, AlarmCameraService::class.java)
            .putExtra("durationAlarm", mCamera.durationAlarm)
            .putExtra("soundAlarm", mCamera.soundAlarm)
        ContextCompat.startForegroundService(context, intent)
        mCamera.alarmActive = true
        sendInfoToViewers()
        // The token lets stopAlarm cancel this callback; durationAlarm is in seconds, e.g. 30
        // gives 30_000 ms.
        HandlerCompat.postDelayed(mainHandler, {
            // Skips the reset when stopAlarm has already cleared the flag.
            if (mCamera.alarmActive) {
                mCamera.alarmActive = false
                sendInfoToViewers()
            }
        }, ALARM_TIMER, mCamera.durationAlarm * 1000L)
    }

    private fun stopAlarm() {
        mainHandler.removeCallbacksAndMessages(ALARM_TIMER)
        context.stopService(Intent(context, AlarmCameraService::class.java))
        mCamera.alarmActive = false
        sendInfoToViewers()
    }

    fun onMotionDetected() {
        // Claims the group atomically, so simultaneous detections start only one event.
        synchronized(this) {
            if (motionGroup != null) return
            motionGroup = dateFormat.format(Calendar.getInstance().time)
        }
        // Copied to a local because motionGroup is cleared later from another coroutine.
        val group = motionGroup!!
        log("Motion detected $group", false)
        CoroutineScope(Dispatchers.IO).launch {
            MotionDetectedStartContinuation(this@CameraStreamSession).invoke(this)
            MotionDetectedNewContinuation(this@CameraStreamSession).invoke(this)
        }
        if (mCamera.alarm) mainHandler.post { startAlarm() }
        CoroutineScope(Dispatchers.IO).launch {
            // Three pictures one second apart, then a wait that fills out MOTION_GROUP_MS: 10_000
            // - 3_000 = 7_000 ms.
            for (i in 0 until MOTION_PICTURES) {
                takeMotionPicture(group, i)
                delay(1000)
            }
            delay(MOTION_GROUP_MS - MOTION_PICTURES * 1000L)
            // Only after this can a new motion event start.
            motionGroup = null
        }
    }

    private fun takeMotionPicture(group: String, i: Int) {
        val date = dateFormat.format(Calendar.getInstance().time)
        takePictureFrame?.takePicture(object : TakePictureFrame.OnEventTakePictureListener {
            override fun takePictureComplete(filePath: String) {
                val file = File(filePath)
                val item = GalleryItem(mCamera._id, file.name, 0, 1, date, "0", filePath, group)
                CoroutineScope(Dispatchers.IO).launch {
                    // Offline, failed or empty-body uploads keep the file and cache the item
                    // instead.
                    if (DeviceUtils.isNetworkConnected(context)) {
                        try {
                            val (body, part) = galleryUpload(item, file, "image/jpeg")
                            val response = mApiService.uploadGalleryItem(body, part)
                            if (response.isSuccessful && response.body() != null) {
                                // The local copy is removed only after the server has accepted it.
                                file.delete()
                                return@launch
                            }
                        } catch (e: Exception) {
                            Logger.log("Motion picture upload failed: ${e.message}")
                        }
                    }
                    cacheRepository.insert(item)
                }
            }

            override fun errorTakePicture(e: Exception?) = Logger.log("Motion picture error: ${e?.message}")
        }, mediaFile(Environment.DIRECTORY_PICTURES, "${group}_$i.jpg").absolutePath)
    }

    override fun updateSettingsCamera(data: JSONObject) {
        val key = data.getString("key")
        // The reply room defaults to the camera id plus "_settings".
        val answer = JSONObject().put("nameRoomSettings", data.optString("nameRoomSettings", mCamera._id + "_settings")).put("key", key)
        var event: CameraService.CameraEvent? = null
        var info = ""
        // Any parse error or unknown key is answered with false, and nothing is saved or sent.
        try {
            when (key) {
                "name_camera" -> {
                    mCamera.name = data.getString("infoUpdate")
                    event = CameraService.CameraEvent.NAME_CAMERA_CHANGED
                    info = mCamera.name
                }
                "resolution" -> {
                    mCamera.resolution = data.getString("infoUpdate").toInt()
                    val size = captureSize()
                    // A resolution change applies live to the capturer at 30 fps.
                    peerConnectionClient?.changeCaptureFormat(size[0], size[1], 30)
                }
                "sensitivity" -> mCamera.sensitivity = data.getString("infoUpdate").toInt()
                "volume" -> {
                    mCamera.volume = data.getInt("infoUpdate")
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCamera.volume, 0)
                }
                "alarm" -> mCamera.alarm = data.getBoolean("infoUpdate")
                "motion_detection" -> mCamera.detectionMotion = data.getBoolean("infoUpdate")
                "durationAlarm" -> mCamera.durationAlarm = data.getInt("infoUpdate")
                "soundAlarm" -> mCamera.soundAlarm = data.getInt("infoUpdate")
                "status_camera" -> {
                    mCamera.statusCamera = data.getBoolean("infoUpdate")
                    event = if (mCamera.statusCamera) CameraService.CameraEvent.START_CAMERA else CameraService.CameraEvent.STOP_CAMERA
                }
                else -> throw IllegalArgumentException("Unknown setting $key")
            }
        } catch (e: Exception) {
            log("Setting $key refused: ${e.message}", false)
            appRtcClient?.sendInfoCameraSettings(answer.put("response", false))
            return
        }
        // Saved locally before the PUT; the viewer's answer and the service event wait for the
        // server result.
        saveCamera()
        updatePhoneRemote(mCamera, object : SettingsCallback {
            override fun onSuccess() {
                appRtcClient?.sendInfoCameraSettings(answer.put("response", true))
                event?.let { sendEvent(it, info) }
            }

            override fun onError(error: String) {
                log(error, false)
                appRtcClient?.sendInfoCameraSettings(answer.put("response", false))
            }
        }, true)
    }

    /**
     * lastIndexOf picks the newest connection when the same sender id has joined more than once.
     */
    private fun viewerIndex() = connectionIds.lastIndexOf((appRtcClient as? RTCClientSocketIO)?.from)

    /**
     * Maps a peer index to the viewer's socket id; an out-of-range index gives null.
     */
    private fun toViewer(indexUser: Int, send: (RTCClientSocketIO, String?) -> Unit) {
        (appRtcClient as? RTCClientSocketIO)?.let { send(it, connectionIds.getOrNull(indexUser)) }
    }

    override fun sendToken(token: String?) {
        mCamera.tokenFluxCamera = token
    }

    override fun onConnectedToRoom(params: AppRTCClient.SignalingParameters) {
        val pcc = peerConnectionClient ?: return
        signalingParameters = params
        // Synchronized so both lists grow together and the returned index addresses the same entry
        // in each.
        val index = synchronized(connectionIds) {
            connectionIds.add((appRtcClient as? RTCClientSocketIO)?.from)
            connectionStates.add(false)
            connectionIds.size - 1
        }
        log("Viewer $index asks for the stream", false)
        // The camera makes the offer; the viewer's answer comes back through onRemoteDescription.
        pcc.createPeerConnection(null, emptyList(), null, params, index)
        pcc.createOffer(index)
    }

    override fun onRemoteDescription(sdp: SessionDescription) {
        val index = viewerIndex()
        if (index >= 0) peerConnectionClient?.setRemoteDescription(sdp, index)
    }

    override fun onRemoteIceCandidate(candidate: IceCandidate) {
        val index = viewerIndex()
        if (index >= 0) peerConnectionClient?.addRemoteIceCandidate(candidate, index)
    }

    override fun onRemoteIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        val index = viewerIndex()
        if (index >= 0) peerConnectionClient?.removeRemoteIceCandidates(candidates, index)
    }

    override fun onChannelClose() = log("Signalling closed", false)

    override fun onChannelError(description: String) = log(description, false)

    override fun onTimeoutConnectToCamera() = log("Signalling timeout", false)

    override fun onLocalDescription(sdp: SessionDescription, indexUser: Int) = toViewer(indexUser) { client, to -> client.sendOfferSdp(sdp, to) }

    override fun onIceCandidate(candidate: IceCandidate, indexUser: Int) = toViewer(indexUser) { client, to -> client.sendLocalIceCandidate(candidate, to) }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        appRtcClient?.sendLocalIceCandidateRemovals(candidates)
    }

    override fun onIceConnected(indexUser: Int) {
        if (indexUser !in connectionStates.indices) return
        connectionStates[indexUser] = true
        // The viewer learns its index here and sends it back as idConnectionViewer.
        sendToViewer(Action.ID_CONNECTION_CAMERA_FOR_VIEWER, indexUser.toString(), indexUser)
        sendToViewer(Action.INFO_CAMERA_TO_VIEWER, infoCamera(), indexUser)
        // Counted before posting, so the listener gets the value as of this moment.
        val count = countViewers()
        mainHandler.post { listener.onConnectionsChanged(ConnectionEvent.CONNECT, count) }
    }

    override fun onIceDisconnected(indexUser: Int) {
        // Repeated or unknown disconnects are ignored.
        if (indexUser !in connectionStates.indices || !connectionStates[indexUser]) return
        connectionStates[indexUser] = false
        peerConnectionClient?.closePeer(indexUser)
        // A recording owned by this viewer is stopped along with its connection.
        if (recordingVideo && recordViewerId == indexUser) recordVideoFrame?.stopRecord()
        val count = countViewers()
        mainHandler.post { listener.onConnectionsChanged(ConnectionEvent.DISCONNECT, count) }
    }

    override fun onConnected() = Logger.log("Peer connected")

    override fun onDisconnected() = Logger.log("Peer disconnected")

    override fun onPeerConnectionClosed() = Logger.log("Peer connections closed")

    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) = Logger.log(reports.joinToString())

    override fun onPeerConnectionError(description: String) = log(description, false)

    override fun onDataChannel(message: String) {
        try {
            // Malformed JSON or an unknown action is logged here instead of escaping the data
            // channel callback.
            handleViewerMessage(message)
        } catch (e: Exception) {
            log("Bad viewer message $message: ${e.message}", false)
        }
    }

    override fun onBufferedAmountChange() = Logger.log("onBufferedAmountChange")

    override fun onDataChannelStateChange() = Logger.log("onDataChannelStateChange")

    companion object {
        private const val MOTION_PICTURES = 3
        // The length of one motion event, including the picture burst.
        private const val MOTION_GROUP_MS = 10_000L
        private const val ALARM_TIMER = "alarmTimer"
    }
}
