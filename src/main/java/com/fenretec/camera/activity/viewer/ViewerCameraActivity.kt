/*
 * Hosts the viewer side of a live camera stream: it loads the stored viewer profile and the target
 * camera, connects over WebRTC, renders remote video, and turns button, menu and zoom gestures
 * into JSON action messages sent over the data channel. Setup runs in a fixed order: onCreate gets
 * the camera from the intent, or loads it on the IO dispatcher from a notification id; bindViews
 * wires the views and renderer; then init builds the peer and signaling clients, either at once or
 * after the microphone permission reply. Signaling and peer callbacks from the WebRTC clients are
 * posted to the UI thread as runnables that receive this activity. Video frames pass through
 * RotatingVideoSink, which applies the rotation held in RotationHolder. Teardown goes through
 * disconnect, which restores audio routing and releases the WebRTC objects.
 */
package com.fenretec.camera.activity.viewer

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.util.Rational
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.applovin.mediation.ads.MaxAdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.R
import com.fenretec.camera.models.Action
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.NameNotifIntent
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.User
import com.fenretec.camera.models.Viewer
import api.PhoneTypeAdapter
import runnables.IceDisconnectRunnable
import runnables.OnTimeoutConnectToCamera
import callbacks.IceConnectedRunnable
import com.fenretec.camera.databinding.ActivityViewerCameraBinding
import handlers.ChannelCloseRunnable
import app.socket.handlers.DismissClickListener
import handlers.IceCandidatesRemovedRunnable
import app.socket.handlers.IceCandidateRunnable
import handlers.RotationHolder
import app.socket.handlers.ViewerTouchListener
import listeners.AlarmConfirmListener
import logging.Logger
import runnables.SignalingEventRunnable
import tasks.LocalDescriptionRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.webrtc.CustomSurfaceViewRenderer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import webrtc.AppRTCClient
import webrtc.AppRTCClient.RoomConnectionParameters
import webrtc.AppRTCClient.SignalingParameters
import webrtc.PeerConnectionClient
import webrtc.PeerConnectionClient.DataChannelParameters
import webrtc.PeerConnectionClient.PeerConnectionParameters
import webrtc.RTCClientSocketIO
import java.util.ArrayList

class ViewerCameraActivity : AppCompatActivity(), AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
    View.OnClickListener {

    /**
     * Set in onCreateOptionsMenu; they stay null until the menu has been inflated, so all uses go
     * through safe calls.
     */
    var muteMenuItem: MenuItem? = null
    var pipMenuItem: MenuItem? = null
    var fullScreenMenuItem: MenuItem? = null

    lateinit var seekBarZoom: AppCompatSeekBar
    lateinit var gestureDetector: GestureDetectorCompat

    /**
     * Both clients are created in init and stay null before it runs; sendAction and the speak
     * button use peerClient with !!, so they assume init has already run.
     */
    @JvmField var roomClient: AppRTCClient? = null
    @JvmField var peerClient: PeerConnectionClient? = null
    var signalingParameters: SignalingParameters? = null
    var peerParameters: PeerConnectionParameters? = null
    var startTime: Long = 0
    var roomParameters: RoomConnectionParameters? = null
    lateinit var camera: Camera
    lateinit var phoneViewer: Viewer
    /**
     * Whether the secondary action buttons (switch, rotate, flash) are expanded; onClick and
     * hideFabMenu keep it in step with their visibility.
     */
    var fabMenuOpen = false
    var systemUiHidden = false
    var inCall = false
    var micEnabled = false
    /**
     * Sent as idConnectionViewer in every action message; while it is null, JSONObject.put drops
     * that key from the message.
     */
    var connectionViewerId: Int? = null
    var snackbar: Snackbar? = null
    var videoRecording = false
    lateinit var binding: ActivityViewerCameraBinding
    var adView: MaxAdView? = null
    var eglBase: EglBase? = null
    var bannerContainer: LinearLayoutCompat? = null
    lateinit var pipRenderer: CustomSurfaceViewRenderer
    lateinit var loadingBar: ContentLoadingProgressBar
    var pipParamsBuilder: PictureInPictureParams.Builder? = null
    /**
     * Set by enterPip just before entering picture-in-picture, so onPause does not end the call
     * and onStop finishes the activity instead.
     */
    var startInPip = false
    /**
     * Copied from phoneViewer.pip in onCreate; when true, pressing Home makes onUserLeaveHint
     * enter picture-in-picture.
     */
    var disablePipOnUserLeave = false

    lateinit var fabOpen: Animation
    lateinit var fabClose: Animation
    lateinit var fabClock: Animation
    lateinit var fabAnticlock: Animation
    lateinit var fabActionMain: FloatingActionButton
    lateinit var fabActionSwitch: FloatingActionButton
    lateinit var fabActionFlash: FloatingActionButton
    lateinit var fabActionRotate: FloatingActionButton
    lateinit var fabSpeak: FloatingActionButton
    lateinit var fabTakePicture: FloatingActionButton
    lateinit var fabRecordVideo: FloatingActionButton
    lateinit var fabAlarm: FloatingActionButton
    lateinit var textViewActionSwitch: MaterialTextView
    lateinit var textViewActionFlash: MaterialTextView
    lateinit var textViewActionRotate: MaterialTextView

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on replies
     * that carry this value.
     */
    val permissionRequestCode: Int = 200
    /**
     * The value -1 means the audio mode has not been captured yet; onCreateOptionsMenu captures
     * it, and disconnect restores it only when it is not -1.
     */
    var originalAudioMode = -1
    val lazyDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookup(this, null, null))

    /**
     * Every remote frame passes through this single sink, which remoteSinks holds; its target is
     * the on-screen renderer.
     */
    val rotatingFrameSink: RotatingVideoSink = RotatingVideoSink()
    val remoteSinks = ArrayList<VideoSink>()

    /**
     * Starts true and is set to false when the microphone permission is still missing after the
     * permission dialog.
     */
    var micPermissionPending = true

    val builderMessage = StringBuilder()

    // Applies the user-selected rotation to each frame before forwarding it to the renderer.
    class RotatingVideoSink : VideoSink {
        // Written only under this object's lock (see bindViews and disconnect), the same monitor
        // that the synchronized onFrame holds, so a frame is never handed to a renderer after
        // disconnect clears it.
        var target: VideoSink? = null

        @Synchronized
        override fun onFrame(frame: VideoFrame) {
            // Wrapping the buffer in a second VideoFrame and releasing that frame drops one buffer
            // reference, so this retain keeps the caller's own reference valid.
            frame.buffer.retain()
            // The rotation is read per frame, so a tap on the rotate button affects the very next
            // frame, e.g. 90 becomes 180 with no renderer restart.
            val rotated = VideoFrame(frame.buffer, RotationHolder.rotation, frame.timestampNs)
            target?.onFrame(rotated)
            // Balances the retain above after the target has used or retained the buffer itself.
            rotated.release()
        }
    }

    /**
     * Stored preferences supply the viewer profile; the camera comes either as a serialized intent
     * extra, which leads straight to bindViews, or as an id from a tapped notification, which is
     * loaded in the background.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewerCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The profile is stored as a Phone; when it deserializes to a Phone that is not a Viewer,
        // the cast fails and the activity closes before any view is wired.
        try {
            val phoneGson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
            phoneViewer = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                ?.getString("phone", "")?.let {
                    phoneGson.fromJson(it, Phone::class.java)
                }!! as Viewer
        } catch (e: ClassCastException) {
            finish()
            return
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.appBarLayout.bringToFront()
        loadingBar = binding.progressBarLoadCamera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipParamsBuilder = PictureInPictureParams.Builder()
        }
        // Read once here, so changes to the stored pip setting take effect on the next launch.
        disablePipOnUserLeave = phoneViewer.pip
        // With the camera extra present, views are bound right away; the notification path leaves
        // camera uninitialized until loadCamera runs in the background.
        if (intent.getSerializableExtra("camera") != null) {
            camera = intent.getSerializableExtra("camera") as Camera
            bindViews()
        } else {
            if (intent.getStringExtra(NameNotifIntent.CAMERA_ID.name) != null) {
                val idConnectionTmp = intent.getStringExtra(NameNotifIntent.CAMERA_ID.name)
                val notificationId: Int = intent.getIntExtra(NameNotifIntent.NOTIFICATION_ID.name, -1)
                val groupId = intent.getIntExtra(NameNotifIntent.GROUP_SUMMARY_ID.name, -1)
                var closeGroup = false
                val notificationManager: NotificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Decides whether dismissing this notification should remove its whole group: the
                // summary is found by groupId, then the notifications sharing its group key are
                // counted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    var groupKey: String? = null
                    val notifications: Array<StatusBarNotification> = notificationManager.activeNotifications
                    for (notification in notifications) {
                        if (groupId == notification.id) {
                            groupKey = notification.groupKey
                            break
                        }
                    }
                    var notificationInGroupCount = 0
                    for (notification in notifications) {
                        if (notification.groupKey == groupKey) {
                            notificationInGroupCount++
                        }
                    }
                    // A count of 2 means the summary plus this one notification, so cancelling the
                    // summary clears the whole group; with 3, only this notification is cancelled
                    // and the rest stay.
                    if (notificationInGroupCount == 2) {
                        closeGroup = true
                    }
                }
                if (closeGroup) {
                    notificationManager.cancel(groupId)
                } else {
                    notificationManager.cancel(notificationId)
                }
                // loadCamera runs on the IO dispatcher, off the main thread; a null id skips it.
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        idConnectionTmp?.let {
                            loadCamera(it)
                        }
                    }
                }
            } else {
                showMessage(getString(R.string.error_server_code, 12), true)
            }
        }
        // From API 27 the activity methods make it show over the lock screen and wake the display;
        // older versions use the equivalent window flags. Both branches keep the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager: KeyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        // The stored user must exist because of the !!; the banner container is shown only for
        // non-premium users while ads are globally enabled.
        val user = this@ViewerCameraActivity.getSharedPreferences("mitchCamera", MODE_PRIVATE)?.getString("user", null)
                ?.let { Gson().fromJson(it, User::class.java) }
        if (!user!!.isPremium && MyAppMitchCamera.adsEnabled) {
            bannerContainer = binding.bannerContainer
            bannerContainer?.visibility = LinearLayout.VISIBLE
        }
    }

    override fun onPause() {
        Logger.log("onPause")
        // Leaving the screen during a call ends it, except when picture-in-picture was started,
        // since entering PiP also pauses the activity.
        if (inCall && !startInPip) {
            finish()
        }
        super.onPause()
    }

    override fun onUserLeaveHint() {
        if (disablePipOnUserLeave) {
            enterPip()
        }
    }

    /**
     * Controls are hidden in the small PiP window and shown again when it returns to full screen.
     */
    override fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration
    ) {
        if (isInPictureInPictureMode) {
            hideControls()
        } else {
            showControls()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad view is destroyed before the call is torn down.
        adView?.destroy()
        disconnect()
    }

    override fun onStop() {
        Logger.log("onStop")
        // After PiP has been used, the activity finishes once it is no longer visible, for example
        // when the PiP window is closed.
        if (startInPip) {
            finish()
        }
        super.onStop()
    }

    /**
     * Besides building the menu, this captures the device audio mode before any change, then
     * applies the saved sound preference. With sound on, audio uses communication mode on the
     * speakerphone; with sound off, the captured mode is restored.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_viewer_camera, menu)
        fullScreenMenuItem = menu.findItem(R.id.action_full_screen)
        pipMenuItem = menu.findItem(R.id.action_pip)
        muteMenuItem = menu.findItem(R.id.action_mute)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipMenuItem?.isVisible = true
        }
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        originalAudioMode = audioManager.mode

        muteMenuItem?.isEnabled = true
        pipMenuItem?.isEnabled = true
        fullScreenMenuItem?.isEnabled = true
        if (phoneViewer.sound) {
            muteMenuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_audio)
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true
        } else {
            muteMenuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_no_audio)
            audioManager.mode = originalAudioMode
            audioManager.isSpeakerphoneOn = false
        }
        return true
    }

    /**
     * Every item returns true, including unknown ids, so the menu event is always marked as
     * handled.
     */
    @SuppressLint("WrongConstant")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_full_screen -> {
                hideControls()
                hideSystemUi()
            }
            // The icon and audio routing are set from the value before it is toggled: when sound
            // was on, the no-audio icon and original mode apply, then the flag flips to false.
            R.id.action_mute -> {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (phoneViewer.sound) {
                    muteMenuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_no_audio)
                    audioManager.mode = originalAudioMode
                    audioManager.isSpeakerphoneOn = false
                } else {
                    muteMenuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_audio)
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    audioManager.isSpeakerphoneOn = true
                }
                phoneViewer.sound = !phoneViewer.sound
                // The remote audio is muted whenever the new sound value is false.
                peerClient?.setSpeakerMute(!phoneViewer.sound)
                val soundEnabledAction = phoneViewer.sound
                // The profile is re-read from preferences and only its sound field is changed, so
                // other stored fields are written back as they are; apply writes asynchronously.
                val phoneGson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
                val viewerObject = this@ViewerCameraActivity.getSharedPreferences("mitchCamera", MODE_PRIVATE)
                    ?.getString("phone", "")?.let {
                        phoneGson.fromJson(it, Phone::class.java)
                    } as Viewer
                viewerObject.sound = soundEnabledAction
                val phoneJson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
                    .toJson(viewerObject)
                val prefsEditor = this@ViewerCameraActivity.getSharedPreferences("mitchCamera", MODE_PRIVATE).edit()
                prefsEditor.putString("phone", phoneJson)
                prefsEditor.apply()
            }
            R.id.action_pip -> enterPip()
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    /**
     * Only runs on API 26+ while a call is active; startInPip is set before the request so the
     * onPause that follows does not finish the activity.
     */
    fun enterPip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && inCall) {
            startInPip = true
            // The aspect ratio comes from the renderer's current pixel size, e.g. a 1080×1920 view
            // gives 1080/1920.
            pipParamsBuilder?.setAspectRatio(Rational(pipRenderer.width, pipRenderer.height))
            // The builder is non-null here because it is created in onCreate on the same API level
            // this branch requires.
            if (!enterPictureInPictureMode(pipParamsBuilder!!.build())) {
                Toast.makeText(this, getString(R.string.pip_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Called from onDestroy and from the signaling onDisconnected callback. Each try block ignores
     * its exceptions, so a failure restoring audio does not stop the WebRTC teardown.
     */
    fun disconnect() {
        try {
            if (originalAudioMode != -1) {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.mode = originalAudioMode
                audioManager.isSpeakerphoneOn = false
            }
        } catch (e: Exception) {
        }
        try {
            // Clearing the target under the sink's lock waits for any frame in progress, so the
            // renderer below is released only after frames have stopped reaching it.
            synchronized(rotatingFrameSink) {
                rotatingFrameSink.target = null
            }
            // Teardown order: signaling room, peer connection, renderer, then the EGL context they
            // share; an exception partway skips the remaining releases.
            roomClient?.disconnectFromRoom()
            peerClient?.close()
            pipRenderer.release()
            eglBase?.release()
        } catch (e: Exception) {
        }
        // The toast is posted through Dispatchers.Main, so it is shown on the UI thread whichever
        // thread called disconnect.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(
                this@ViewerCameraActivity,
                getString(R.string.camera_disconnect),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * An open action menu is collapsed first so its state is reset; the main button is also
     * disabled while hidden.
     */
    fun hideControls() {
        seekBarZoom.visibility = View.GONE
        fabSpeak.hide()
        fabTakePicture.hide()
        fabRecordVideo.hide()
        fabAlarm.hide()
        if (fabMenuOpen) {
            hideFabMenu()
        }
        fabActionMain.hide()
        setFabEnabled(fabActionMain, false)
        supportActionBar!!.hide()
    }

    /**
     * On API 30+ the insets controller hides the system bars and lets a swipe show them for a
     * moment; older versions use immersive visibility flags.
     */
    fun hideSystemUi() {
        systemUiHidden = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            supportActionBar!!.hide()
            window.insetsController?.run {
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsets.Type.systemBars())
            }
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            supportActionBar!!.hide()
        }
    }

    /**
     * Shows only the controls the camera supports: the zoom bar when maxZoom is above 0, and the
     * alarm button for camera app versions of 40 or more.
     */
    fun showControls() {
        if (camera.maxZoom > 0) {
            seekBarZoom.visibility = View.VISIBLE
        }
        fabSpeak.show()
        fabTakePicture.show()
        fabRecordVideo.show()
        // The version number is read from inside the parentheses of appVersion, e.g. "2.1(45)"
        // splits into "2.1" and "45)", drops ")" and gives 45, so the alarm button shows.
        if (camera.appVersion!!.split("(")[1].replace(")", "").toInt() >= 40) {
            fabAlarm.show()
        }
        fabActionMain.show()
        setFabEnabled(fabActionMain, true)
        supportActionBar!!.show()
    }

    /**
     * Returns how many required permissions are missing, 0 or 1 since only RECORD_AUDIO is
     * checked. When asked to, it requests the missing ones, and the reply arrives in
     * onRequestPermissionsResult.
     */
    fun checkMicPermission(askPermission: Boolean): Int {
        val permissionsList: MutableList<String> = mutableListOf()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO)
        }

        return if (permissionsList.isNotEmpty()) {
            if (askPermission) {
                val permissionsRequest: Array<String> = permissionsList.toTypedArray()
                ActivityCompat.requestPermissions(this, permissionsRequest, permissionRequestCode)
            }
            permissionsList.size
        } else {
            permissionsList.size
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // A refusal only records that the microphone is unavailable; init still runs, so the
            // call starts either way.
            if (checkMicPermission(false) != 0) {
                micPermissionPending = false
            }
            init()
        }
    }

    /**
     * Builds the peer connection settings and clients, then joins the signaling room, which starts
     * the call.
     */
    fun init() {
        val videoWidth: Int = 0
        val videoHeight: Int = 0
        val dataChannelParameters: DataChannelParameters =
                DataChannelParameters(true, -1, -1, "", false, -1)
        // Width and height 0 with 30 fps; video uses VP9 with hardware acceleration and audio uses
        // opus.
        peerParameters = PeerConnectionParameters(
            loopback = true,
            tracing = false,
            useCamera2 = false,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
            videoFps = 30,
            videoMaxBitrate = 0,
            videoCodec = "VP9",
            videoCodecHwAcceleration = true,
            videoFlexfecEnabled = false,
            audioStartBitrate = 0,
            audioCodec = "opus",
            noAudioProcessing = false,
            aecDump = false,
            saveInputAudioToFile = false,
            useOpenSLES = false,
            disableBuiltInAEC = false,
            disableBuiltInAGC = false,
            disableBuiltInNS = false,
            disableWebRtcAGCAndHPF = false,
            enableRtcEventLog = false,
            dataChannelParameters = dataChannelParameters
        )
        roomClient = RTCClientSocketIO(this)
        val roomNumber = getString(R.string.url_api)
        // The room parameters pair the API url resource with the camera's tokenFluxCamera value.
        val signalingServerUrl = camera.tokenFluxCamera
        roomParameters = RoomConnectionParameters(roomNumber, signalingServerUrl)
        peerClient = PeerConnectionClient(
            applicationContext,
            eglBase,
            peerParameters,
            this,
            null
        )
        // The factory is created before connectViewerToRoom, so it is in place before any
        // signaling event arrives.
        val options = PeerConnectionFactory.Options()
        peerClient!!.createPeerConnectionFactory(options)
        Logger.log("startCall")
        // startTime marks when the connection attempt began.
        startTime = System.currentTimeMillis()
        roomClient!!.connectViewerToRoom(roomParameters)
    }

    /**
     * Changes both the enabled state and the tint, so a disabled button also looks gray instead of
     * primary.
     */
    fun setFabEnabled(fab: FloatingActionButton, enabled: Boolean) {
        fab.isEnabled = enabled
        val colorId = if (enabled) {
            ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        } else {
            ContextCompat.getColor(applicationContext, R.color.gray_400)
        }
        fab.backgroundTintList = ColorStateList.valueOf(colorId)
    }

    /**
     * An active alarm shows the on icon tinted red; any other state shows the off icon tinted
     * black.
     */
    fun updateAlarmButton() {
        val iconId: Int
        val colorId: Int
        if (camera.alarmActive == true) {
            iconId = R.drawable.ic_alarm_on
            colorId = android.R.color.holo_red_dark
        } else {
            iconId = R.drawable.ic_alarm_off
            colorId = android.R.color.black
        }
        fabAlarm.setImageDrawable(ContextCompat.getDrawable(this, iconId))
        fabAlarm.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                this,
                colorId
            )
        )
    }

    /**
     * Needs camera to be set. It wires all controls, sets up zoom and tap gestures, initializes
     * the renderer and sink, and ends by starting init or the permission request.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindViews() {
        // The starting rotation comes from the camera's current frame orientation, so the first
        // frames already have it.
        RotationHolder.rotation = camera.currentFrameOrientation.toInt()
        supportActionBar!!.title = camera.name
        seekBarZoom = binding.seekBarZoom
        fabActionMain = binding.rlFabAction.fabActionMain
        fabActionSwitch = binding.rlFabAction.fabActionSwitch
        fabActionFlash = binding.rlFabAction.fabActionFlash
        fabActionRotate = binding.rlFabAction.fabActionRotate
        fabSpeak = binding.fabSpeak
        fabTakePicture = binding.fabTakePicture
        fabRecordVideo = binding.fabRecordVideo
        fabAlarm = binding.fabAlarm
        textViewActionSwitch = binding.rlFabAction.textViewActionSwitch
        textViewActionFlash = binding.rlFabAction.textViewActionFlash
        textViewActionRotate = binding.rlFabAction.textViewActionRotate
        fabClose = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_close)
        fabOpen = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_open)
        fabClock = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_clock)
        fabAnticlock = AnimationUtils.loadAnimation(applicationContext, R.anim.fab_rotate_anticlock)
        // All action buttons and the zoom bar start disabled.
        setFabEnabled(fabActionMain, false)
        setFabEnabled(fabSpeak, false)
        setFabEnabled(fabTakePicture, false)
        setFabEnabled(fabRecordVideo, false)
        setFabEnabled(fabAlarm, false)
        seekBarZoom.isEnabled = false
        fabActionMain.setOnClickListener(this)
        fabActionSwitch.setOnClickListener(this)
        fabActionFlash.setOnClickListener(this)
        fabActionRotate.setOnClickListener(this)
        fabSpeak.setOnClickListener(this)
        fabTakePicture.setOnClickListener(this)
        fabRecordVideo.setOnClickListener(this)
        fabAlarm.setOnClickListener(this)
        // Same version check as showControls: the alarm button appears only when the number in
        // parentheses in appVersion is at least 40.
        if (camera.appVersion!!.split("(")[1].replace(")", "").toInt() >= 40) {
            fabAlarm.show()
        }
        // Progress uses quarter-zoom steps. On API 26+ the range is 4..maxZoom*4, e.g. maxZoom 8
        // and currentZoom 2.5 give range 4..32 and progress 10. Older SeekBars have no min, so
        // everything is shifted down by 4: max 28, progress 6.
        if (camera.maxZoom > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBarZoom.min = 4
                seekBarZoom.max = camera.maxZoom.toInt() * 4
                seekBarZoom.progress = (camera.currentZoom * 4).toInt()
            } else {
                seekBarZoom.max = camera.maxZoom.toInt() * 4 - 4
                seekBarZoom.progress = (camera.currentZoom * 4).toInt() - 4
            }
            seekBarZoom.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                ) {
                    // Only user drags are sent. Progress 10 sends zoom 2.5; a value of 4 or less
                    // sends 1. On older APIs the 4 removed earlier is added back first, so
                    // progress 6 also sends 2.5.
                    if (fromUser) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (progress > 4) {
                                sendAction(Action.ZOOM, progress * 0.25f)
                            } else {
                                sendAction(Action.ZOOM, 1)
                            }
                        } else {
                            val newProgress = progress + 4
                            if (newProgress > 4) {
                                sendAction(Action.ZOOM, newProgress * 0.25f)
                            } else {
                                sendAction(Action.ZOOM, 1)
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

        } else {
            seekBarZoom.visibility = View.GONE
        }
        // Single taps toggle between full screen and visible controls, but only during a call;
        // returning false leaves the event unconsumed.
        gestureDetector = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                if (inCall) {
                    if (systemUiHidden) {
                        showControls()
                        systemUiHidden = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            window.setDecorFitsSystemWindows(false)
                            val windowInsetsController: WindowInsetsController? =
                                    window.insetsController
                            windowInsetsController?.show(WindowInsets.Type.systemBars())
                        } else {
                            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        }
                    } else {
                        hideControls()
                        hideSystemUi()
                    }
                }
                return false
            }
        })
        // When typeCamera is true the flash control is hidden; otherwise its icon follows
        // camera.flash and the menu is put in its collapsed state.
        if (camera.typeCamera) {
            textViewActionFlash.visibility = View.GONE
            fabActionFlash.hide()
        } else {
            val drawableId: Int = if (camera.flash) {
                R.drawable.ic_flash_on
            } else {
                R.drawable.ic_flash_off
            }
            fabActionFlash.setImageDrawable(ContextCompat.getDrawable(this, drawableId))
            fabActionFlash.show()
            hideFabMenu()
        }
        // The renderer gets a new EGL context; disconnect releases both the renderer and this
        // context.
        pipRenderer = binding.screenVideoView
        eglBase = EglBase.create()
        pipRenderer.init(eglBase!!.eglBaseContext, null)
        pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        pipRenderer.setEnableHardwareScaler(true)
        pipRenderer.setOnTouchListener(ViewerTouchListener(this))
        // The sink is wired to the renderer under its lock and then registered in remoteSinks.
        synchronized(rotatingFrameSink) { rotatingFrameSink.target = pipRenderer }
        remoteSinks.add(rotatingFrameSink)

        // With the permission already granted, init runs now; otherwise it runs from
        // onRequestPermissionsResult after the dialog.
        val permissionsToAsk: Int = checkMicPermission(false)
        if (permissionsToAsk == 0) {
            init()
        } else {
            checkMicPermission(true)
        }
    }

    /**
     * Collapses the action menu: labels hidden, closing animations played, buttons made
     * unclickable. The flash button is handled only when it is in use (typeCamera false).
     */
    fun hideFabMenu() {
        textViewActionSwitch.visibility = View.INVISIBLE
        textViewActionRotate.visibility = View.INVISIBLE
        fabActionSwitch.startAnimation(fabClose)
        fabActionRotate.startAnimation(fabClose)
        fabActionMain.startAnimation(fabAnticlock)
        fabActionSwitch.isClickable = false
        fabActionRotate.isClickable = false
        if (!camera.typeCamera) {
            textViewActionFlash.visibility = View.INVISIBLE
            fabActionFlash.startAnimation(fabClose)
            fabActionFlash.isClickable = false
        }
        fabMenuOpen = false
    }

    /**
     * Builds a JSON message such as {"action":"ZOOM","options":2.5,"idConnectionViewer":3} and
     * sends it through the peer client. A null option or id is omitted from the message, because
     * JSONObject.put removes the key for null values.
     */
    fun sendAction(action: Action, o: Any?) {
        val message: JSONObject = JSONObject()
        message.put("action", action.name)
        message.put("options", o)
        message.put("idConnectionViewer", connectionViewerId)
        // The second argument is 0 for every action message in this file.
        peerClient!!.sendMessage(message.toString(), 0)
    }

    /**
     * The button stays disabled until resetRecordVideoButton enables it again. Both branches send
     * the same RECORD_VIDEO action and differ only in the snackbar text, chosen by videoRecording.
     */
    fun recordVideo() {
        setFabEnabled(fabRecordVideo, false)
        if (!videoRecording) {
            snackbar = Snackbar.make(
                binding.screenVideoView,
                getString(R.string.record_video_start), Snackbar.LENGTH_INDEFINITE
            )
            snackbar?.show()
            sendAction(Action.RECORD_VIDEO, null)
        } else {
            snackbar = Snackbar.make(
                binding.screenVideoView,
                getString(R.string.record_video_save_in_progress),
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar?.show()
            sendAction(Action.RECORD_VIDEO, null)
        }
    }

    /**
     * The button is disabled and an indefinite snackbar stays shown after the request is sent,
     * until other code changes or dismisses it.
     */
    fun takePicture() {
        setFabEnabled(fabTakePicture, false)
        snackbar = Snackbar.make(
            binding.screenVideoView,
            getString(R.string.take_picture_start), Snackbar.LENGTH_INDEFINITE
        )
        snackbar?.show()
        sendAction(Action.TAKE_PICTURE, null)
    }

    /**
     * Short snackbar on the root layout, tinted red for errors.
     */
    fun showMessage(message: String, isError: Boolean) {
        val snackBar = Snackbar.make(
            binding.relativeLayout,
            message, Snackbar.LENGTH_SHORT
        )
        if (isError) {
            snackBar.setBackgroundTint(
                ContextCompat.getColor(
                    this,
                    android.R.color.holo_red_dark
                )
            )
        }
        snackBar.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The main button toggles the action menu; opening mirrors hideFabMenu and includes
            // the flash button only when typeCamera is false.
            R.id.fab_action_main -> {
                if (fabMenuOpen) {
                    hideFabMenu()
                } else {
                    textViewActionSwitch.visibility = View.VISIBLE
                    textViewActionRotate.visibility = View.VISIBLE
                    fabActionSwitch.startAnimation(fabOpen)
                    fabActionRotate.startAnimation(fabOpen)
                    fabActionMain.startAnimation(fabClock)
                    fabActionSwitch.isClickable = true
                    fabActionRotate.isClickable = true
                    if (!camera.typeCamera) {
                        textViewActionFlash.visibility = View.VISIBLE
                        fabActionFlash.startAnimation(fabOpen)
                        fabActionFlash.isClickable = true
                    }
                    fabMenuOpen = true
                }
            }
            R.id.fab_take_picture -> {
                takePicture()
            }
            R.id.fab_record_video -> {
                recordVideo()
            }
            // The icon is picked from the value before it flips, so flash on shows the off icon,
            // and the new value is sent to the camera.
            R.id.fab_action_flash -> {
                val drawableId: Int = if (camera.flash) {
                    R.drawable.ic_flash_off
                } else {
                    R.drawable.ic_flash_on
                }
                fabActionFlash.setImageDrawable(ContextCompat.getDrawable(this, drawableId))
                camera.flash = !camera.flash
                sendAction(Action.FLASH, camera.flash)
                hideFabMenu()
            }
            // Switching cameras resets flash to off locally and moves the zoom bar to 1 without
            // sending a zoom action, because this progress change is not from the user.
            R.id.fab_action_switch -> {
                camera.flash = false
                fabActionFlash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_off))
                sendAction(Action.SWITCH, null)
                seekBarZoom.progress = 1
                hideFabMenu()
            }
            R.id.fab_action_rotate -> {
                // Cycles through 0, 90, 180 and 270; from 270 it wraps to 0. Only the local view
                // is rotated, no action is sent.
                RotationHolder.rotation = (RotationHolder.rotation + 90) % 360
            }
            R.id.fab_speak -> {
                // Without the microphone permission only an error is shown. Otherwise micEnabled
                // toggles, the camera is told the new mute state, and the local microphone is
                // muted to match.
                if (checkMicPermission(false) != 0) {
                    showMessage(getString(R.string.permission_micro_refused), true)
                } else {
                    if (micEnabled) {
                        fabSpeak.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_block_microphone
                            )
                        )
                        micEnabled = false
                    } else {
                        fabSpeak.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_microphone
                            )
                        )
                        micEnabled = true
                    }
                    sendAction(Action.MUTE, !micEnabled)
                    peerClient!!.setMicroMute(!micEnabled)
                }
            }
            // An active alarm is turned off at once. Turning one on first needs confirmation, and
            // the positive button is handled by AlarmConfirmListener.
            R.id.fab_alarm -> {
                if (camera.alarmActive) {
                    sendAction(Action.TURN_OFF_ALARM, null)
                } else {
                    MaterialAlertDialogBuilder(this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.alarm_camera_info_warning))
                            .setPositiveButton(getString(R.string.dialog_ok), AlarmConfirmListener(this))
                            .setNegativeButton(getString(R.string.dialog_cancel), DismissClickListener.INSTANCE)
                            .show()
                }
            }
        }
    }

    /**
     * Signaling and peer callbacks may arrive off the UI thread, so each one that changes state is
     * posted with runOnUiThread as a runnable that receives this activity.
     */
    override fun onTimeoutConnectToCamera() {
        runOnUiThread(OnTimeoutConnectToCamera(this))
    }

    override fun onConnected() {
        Logger.log("onConnected")
    }

    override fun onChannelClose() {
        runOnUiThread(ChannelCloseRunnable.INSTANCE)
    }

    override fun onChannelError(description: String) {
        Logger.log("reportError: $description")
    }

    override fun onConnectedToRoom(params: SignalingParameters) {
        runOnUiThread(SignalingEventRunnable(this, params))

    }

    override fun onRemoteDescription(sdp: SessionDescription) {
        runOnUiThread(SignalingEventRunnable(this, sdp))

    }

    /**
     * Remote candidates are passed with 1 and local ones (onIceCandidate) with 0; for removals the
     * values are 0 for remote and 1 for local.
     */
    override fun onRemoteIceCandidate(candidate: IceCandidate) {
        runOnUiThread(IceCandidateRunnable(this, candidate, 1))
    }

    override fun onRemoteIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        runOnUiThread(IceCandidatesRemovedRunnable(this, candidates, 0))
    }

    override fun onDisconnected() {
        Logger.log("onDisconnected")
        // A signaling disconnect runs the same teardown as onDestroy.
        disconnect()
    }

    override fun onBufferedAmountChange() {
        Logger.log("onBufferedAmountChange")
    }

    override fun onDataChannel(message: String) {
        Logger.log("Got msg: $message")
        // Each data channel message is handled by DataChannelJob on GlobalScope, off the main
        // thread and outside the activity lifecycle.
        GlobalScope.launch(block = DataChannelJob(message, this))
    }

    override fun onPeerConnectionClosed() {
        Logger.log("onPeerConnectionClosed")
    }

    override fun onPeerConnectionError(description: String) {
        Logger.log("reportError: $description")
    }

    override fun onDataChannelStateChange() {
        Logger.log("onDataChannelStateChange : $inCall")
    }

    /**
     * The peer index from the callback is passed on to the runnable.
     */
    override fun onIceConnected(indexUser: Int) {
        runOnUiThread(IceConnectedRunnable(indexUser, this))

    }

    override fun onIceDisconnected(indexUser: Int) {
        runOnUiThread(IceDisconnectRunnable(this))
    }

    override fun onIceCandidate(candidate: IceCandidate, indexUser: Int) {
        runOnUiThread(IceCandidateRunnable(this, candidate, 0))
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        runOnUiThread(IceCandidatesRemovedRunnable(this, candidates, 1))
    }

    /**
     * Stats reports use the same runnable type as the signaling events, with the report array as
     * its argument.
     */
    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        runOnUiThread(SignalingEventRunnable(this, reports))
    }

    override fun onLocalDescription(sdp: SessionDescription, indexUser: Int) {
        runOnUiThread(LocalDescriptionRunnable(this, sdp, indexUser))
    }

        /**
         * Reuses an existing snackbar by replacing its message text; the snackbar must be
         * non-null. Errors get a red tint, and when fab is true it is dismissed after a one-second
         * suspending delay.
         */
        suspend fun showSnackbarMessage(
                snackbar: Snackbar?,
                message: String,
                error: Boolean,
                fab: Boolean
        ) {
            ((snackbar!!.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.text = message
            if (error) {
                snackbar.setBackgroundTint(
                    ContextCompat.getColor(this, android.R.color.holo_red_dark)
                )

            }
            snackbar.show()
            if (fab) {
                delay(1000)
                snackbar.dismiss()
            }
        }

        /**
         * Puts the record button back to idle: enabled, default icon with a black tint, and
         * videoRecording false, so the next recordVideo call shows the start message.
         */
        fun resetRecordVideoButton() {
            setFabEnabled(fabRecordVideo, true)
            fabRecordVideo.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_record_video
                )
            )
            fabRecordVideo.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            this,
                            android.R.color.black
                        )
                    )
            videoRecording = false
        }

}
