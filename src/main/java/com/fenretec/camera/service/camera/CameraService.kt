/*
 * Runs a camera streaming session as an Android foreground service, built from a phone record
 * stored as JSON in shared preferences. onCreate appends a timestamped line to a log file and
 * moves the service to the foreground with a notification. onStartCommand reads the stored record
 * as a Camera, builds a CameraStreamSession and then either starts the camera or posts an "off"
 * notification, pushes the camera state and connects a socket client. Events travel through
 * LocalBroadcastManager: switchReceiver listens on "broadCastCameraActivity", and sendEvent
 * broadcasts on "broadCastCameraService". onDestroy tears the session down step by step and opens
 * LoadingActivity when no start command ever arrived.
 */
package com.fenretec.camera.service.camera

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.CameraApi
import api.PhoneTypeAdapter
import com.google.gson.GsonBuilder
import com.fenretec.camera.R
import com.fenretec.camera.activity.LoadingActivity
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Type
import com.fenretec.camera.service.ConnectionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import repository.CacheRepository
import app.camera.CameraStreamSession
import streaming.PreviewImageCallback
import webrtc.RTCClientSocketIO
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CameraService : Service() {

    /**
     * Carried as the serializable extra "eventCameraService"; this service sends
     * NAME_CAMERA_CHANGED, CAMERA_IS_READY, CAMERA_LOGS, USERS_LOGS and ERROR_CAMERA, and its
     * receiver acts only on SWITCH_CAMERA and NAME_CAMERA_CHANGED.
     */
    enum class CameraEvent {
        NAME_CAMERA_CHANGED,
        CAMERA_IS_READY,

        CAMERA_LOGS,
        USERS_LOGS,

        START_CAMERA,
        STOP_CAMERA,
        RESTART_CAMERA,
        SWITCH_CAMERA,
        ERROR_CAMERA
    }

    companion object {
        private const val DEFAULT_EVENT_ID = 0
        /**
         * Broadcasts in-process only, with the enum under "eventCameraService" and the text under
         * "info"; because switchReceiver listens on a different action, the service never receives
         * its own events.
         */
        fun sendEvent(service: CameraService, cameraEvent: CameraEvent, info: String) {
            val intent = Intent()
            intent.putExtra("eventCameraService", cameraEvent)
            intent.putExtra("info", info)
            intent.action = "broadCastCameraService"
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent)
        }
    }

    /**
     * Set to true by the first onStartCommand and never reset; onDestroy reads it to decide
     * whether to reopen LoadingActivity.
     */
    private var started: Boolean = false
    /**
     * Null until onStartCommand builds a session and null again after onDestroy; switchReceiver
     * uses the null case to choose between a remote toggle and a local switch.
     */
    var cameraManager: CameraStreamSession? = null

    /**
     * Koin resolves both dependencies lazily, on first access.
     */
    private val apiService by inject<CameraApi>()

    private val dataRepository by inject<CacheRepository>()

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The same id is used for startForeground and for the "off" notification, so notify replaces
     * the foreground notification's content instead of adding a second one.
     */
    private var notificationId = 54573

    /**
     * Sends the request on an IO coroutine and always delivers the outcome on Main; success needs
     * both an HTTP success and a returned body equal to the phone that was sent, otherwise
     * error_unknow is reported. A null _id throws inside the try and reaches onError with the
     * exception message. The callback may be null, and the request is still sent.
     */
    fun callWSUpdatePhone(phone: Phone, callback: CameraStreamSession.SettingsCallback?, force: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = apiService.sendPhoneUpdate(phone._id!!, phone, force)
                if (result.isSuccessful) {
                    if (result.body() == phone) {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onSuccess()

                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onError(
                                getString(
                                    R.string.error_unknow,
                                )
                            )
                        }

                    }

                } else {
                    // A non-success response reports the HTTP status code, for example 500,
                    // formatted into error_server_code.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onError(
                            getString(
                                R.string.error_server_code,
                                result.code()
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(e.message ?: getString(R.string.error_unknow))
                }

            }
        }
    }

    /**
     * Registered in onStartCommand and unregistered in onDestroy; onReceive runs on the main
     * thread, like the lifecycle methods.
     */
    private val switchReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            val event = intent.getSerializableExtra("eventCameraService")
            when (event) {
                CameraEvent.SWITCH_CAMERA -> {
                    // Without a live session, the front/back flag is flipped on the held camera
                    // and pushed with force set, so the change is applied on the server side
                    // instead of on a local capturer.
                    if (cameraManager == null) {
                        camera!!.typeCamera = !camera!!.typeCamera
                        callWSUpdatePhone(camera!!, null, true)
                    } else {
                        cameraManager?.switchCamera()
                    }
                }

                CameraEvent.NAME_CAMERA_CHANGED -> {
                    // Copies only name and detectionMotion from the received Camera onto the held
                    // instance, then re-broadcasts the new name on the service's own action.
                    val changed = intent.getSerializableExtra("camera") as Camera
                    camera!!.name = changed.name
                    camera!!.detectionMotion = changed.detectionMotion
                    sendEvent(this@CameraService, CameraEvent.NAME_CAMERA_CHANGED, changed.name)
                }

                else -> {}
            }
        }
    }

    /**
     * Deserialized in onStartCommand and passed to the session, so the receiver's edits reach the
     * same object the session holds.
     */
    var camera: Camera? = null

    var restartRunnable: Runnable? = null

    var handler: Handler? = null

    /**
     * One minute between restart-loop ticks.
     */
    private val delayMillis: Long = 60000

    // Reschedules itself every delayMillis while the session is initialized
    private fun createRestartRunnable(cameraService: CameraService): Runnable {
        // The runnable reads restartRunnable from the field, so onReady assigns that field before
        // the first post; once the session reports not initialized, the loop stops and nothing
        // here starts it again.
        return Runnable {
            if (cameraManager?.initialized == true) {
                cameraService.handler?.postDelayed(
                    cameraService.restartRunnable!!,
                    cameraService.delayMillis
                )
            }
        }
    }

    /**
     * Callbacks from CameraStreamSession, turned into local broadcasts and the restart loop.
     */
    private val cameraListener = object : CameraStreamSession.CameraListener {
        override fun onReady() {
            sendEvent(
                this@CameraService,
                CameraEvent.CAMERA_IS_READY,
                ""
            )
            // Requests a preview frame, then starts the one-minute loop on a main-looper Handler
            // that onDestroy later cancels.
            cameraManager?.takePictureFrame?.takePreviewImage(PreviewImageCallback(cameraManager!!))
            handler = Handler(Looper.getMainLooper())
            restartRunnable = createRestartRunnable(this@CameraService)
            handler!!.postDelayed(restartRunnable!!, delayMillis)
        }

        override fun onLog(infoLogs: String, isError: Boolean) {
            Logger.instance.log("reportLogs: $infoLogs")
            // An error report broadcasts ERROR_CAMERA and then stops the service, which leads to
            // the full teardown in onDestroy.
            if (isError) {
                sendEvent(this@CameraService, CameraEvent.ERROR_CAMERA, infoLogs)
                stopSelf()
            } else {
                sendEvent(this@CameraService, CameraEvent.CAMERA_LOGS, infoLogs)
            }
        }

        override fun onConnectionsChanged(
            event: ConnectionEvent,
            countUsers: Int
        ) {
            // Only the user count is forwarded, as text; the ConnectionEvent itself is not
            // broadcast.
            sendEvent(this@CameraService, CameraEvent.USERS_LOGS, countUsers.toString())
        }
    }

    override fun onCreate() {
        super.onCreate()
        val logMessage =
            "${SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(Calendar.getInstance().time)} - onCreate CameraService START"
        // getExternalFilesDir can return null when shared storage is unavailable; logsDir!! then
        // throws before startForeground is reached.
        val logsDir = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(logsDir!!.absolutePath + File.separator + "logsCamera.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        try {
            // Write log message to file
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(logMessage)
            buf.newLine()
            buf.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // On API R and later, the overload taking a foreground service type is used, with type 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(
                notificationId,
                buildNotification(getString(R.string.camera_running)),
                0
            )
        } else {
            startForeground(notificationId, buildNotification(getString(R.string.camera_running)))

        }
    }

    /**
     * On O and later, the channel (id taken from app_name) is created on every call; repeating
     * creation with the same id keeps a single channel. Tapping the notification opens
     * CameraNoViewActivity.
     */
    private fun buildNotification(text: String): Notification {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.app_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId, getString(R.string.notif_channel_service_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            mChannel.description = getString(R.string.notif_channel_service_description)
            notificationManager.createNotificationChannel(mChannel)

        }
        val b = NotificationCompat.Builder(this, channelId)
        b.setSmallIcon(R.mipmap.ic_notif_service)
        b.setContentTitle(getString(R.string.app_name))
        b.setContentText(text)
        b.setPriority(NotificationCompat.PRIORITY_HIGH)
        b.setContentIntent(CameraNoViewActivity.createPendingIntent(this))
        return b.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        val logMessage =
            "onDestroy CameraService : $started\n"
        val timestamp =
            "${
                SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss_SSS",
                    Locale.getDefault()
                ).format(Calendar.getInstance().time)
            } - "
        val logEntry =
            timestamp + logMessage + "onDestroy CameraService"
        val logsDir = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(logsDir!!.absolutePath + File.separator + "logsCamera.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        
        try {
            // Write log message to file
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(logEntry)
            buf.newLine()
            buf.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // When no start command ever ran, the app is sent back to LoadingActivity; NEW_TASK is
        // required when starting an activity from a service context.
        if (!started){
            val i = Intent(applicationContext, LoadingActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
        }
        // handler?. skips the whole call when onReady never ran, so restartRunnable!! is evaluated
        // only when both fields were set together.
        handler?.removeCallbacks(restartRunnable!!)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchReceiver)
        if (cameraManager != null) {
            Logger.instance.log("disconnect")
            // Each teardown step has its own try so that one failure does not skip the steps after
            // it; the outer catch covers the rest.
            try {
                /**
                 * 1. Désactivation Motion
                 */
                try {
                    cameraManager!!.motionDetector?.stopMotion()
                    cameraManager!!.motionDetector = null
                } catch (e: Exception) {
                }
                /**
                 * 2.Désactivation de l'orientation
                 */
                try {
                    cameraManager!!.orientationListener?.disable()
                } catch (e: Exception) {
                }

                /**
                 * 3.Disable all streaming
                 */
                try {
                    // Marks every index from 0 up to connectionIds.size as not streaming, for
                    // example indices 0, 1 and 2 for three connections.
                    for (i in 0 until cameraManager!!.connectionIds.size) {
                        cameraManager!!.connectionStates[i] = false
                    }
                } catch (e: Exception) {
                }

                /**
                 * 4. Libération des rendu Vidéo
                 */

                try {
                    cameraManager!!.localRenderer?.clearImage()
                    cameraManager!!.localRenderer?.release()
                } catch (e: Exception) {
                }
                /**
                 * 5. Libération battery receiver
                 */
                try {
                    // Context.unregisterReceiver throws IllegalArgumentException for a receiver
                    // that is not registered, which is the case caught here.
                    cameraManager!!.context.unregisterReceiver(cameraManager!!.batteryReceiver)
                } catch (e: IllegalArgumentException) {
                }
                /**
                 * 6. Envoie la mise a jours de la caméra
                 */
                try {
                    // Reads the stored phone again instead of using the camera field; when its
                    // type matches Type.CAMERA, stateCamera is set to false and pushed through the
                    // session with force set.
                    val gson = GsonBuilder()
                        .registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                        .create()
                    val sharedPref =
                        cameraManager!!.context.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                    val json = sharedPref?.getString("phone", "")
                    var phone: Phone? = null
                    if (json != null) {
                        phone = gson.fromJson(json, Phone::class.java)
                    }
                    if (phone != null) {
                        if (phone.type == Type.CAMERA.value) {
                            val cam = phone as Camera
                            cam.stateCamera = false
                            cameraManager!!.updatePhoneRemote(cam, null, true)
                        }
                    }
                } catch (e: Exception) {
                }

                /**
                 * 7. Restore Audio config
                 */
                cameraManager!!.restoreAudio()

                /**
                 * 9. Libération des peers socket
                 */
                cameraManager!!.appRtcClient?.disconnectFromRoom()

                /**
                 * 8.Libération des peers connection
                 */
                cameraManager!!.peerConnectionClient?.close()
                // The EGL context is released after the peer connection is closed.
                cameraManager!!.eglBase?.release()


                cameraManager!!.batteryReceiverRegistered = false
                // Detach the sink from the video sink proxy
                synchronized(cameraManager!!.videoSinkProxy) {
                    // The sink is cleared while holding the proxy's monitor, so any code that
                    // synchronizes on the same proxy sees either the old sink or null.
                    cameraManager!!.videoSinkProxy.sink = null
                }
                cameraManager!!.videoSinks.clear() // Clean up the video sinks

                // Nullify all important parameters
                cameraManager!!.appRtcClient = null
                cameraManager!!.peerConnectionClient = null
                cameraManager!!.signalingParameters = null
                cameraManager!!.videoCapturer = null
                // Pauses the main thread for 300 ms after teardown, before the session reference
                // is dropped.
                Thread.sleep(300)
            } catch (e: Exception) {
            }
        }
        // Cleared even when teardown threw, so receiver checks afterwards take the null branch.
        cameraManager = null


    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Set before anything else, so even a start command that ends in stopSelf stops onDestroy
        // from reopening LoadingActivity.
        started = true
        val logMessage =
            "${SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(Calendar.getInstance().time)} - onStartCommand CameraService : $started - Intent : $intent\n"
        val logsDir = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(logsDir!!.absolutePath + File.separator + "logsCamera.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        try {
            // Write log message to file
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(logMessage)
            buf.newLine()
            buf.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // A null intent arrives when the system recreates this sticky service after killing it;
        // the app is routed back to LoadingActivity, and NOT_STICKY prevents a further recreation.
        if (intent == null) {
            val i = Intent(applicationContext, LoadingActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            stopSelf()
            return START_NOT_STICKY
        } else {
            val surfaceRenderer = CameraNoViewActivity.surfaceRenderer
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(switchReceiver, IntentFilter("broadCastCameraActivity"))

            val gson = GsonBuilder()
                .registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                .create()
            val sharedPref = getSharedPreferences("mitchCamera", MODE_PRIVATE)
            val json = sharedPref?.getString("phone", "")
            var phone: Phone? = null
            if (json != null) {
                phone = gson.fromJson(json, Phone::class.java)
            }
            // Anything that does not deserialize into a Camera, such as a missing record or
            // another Phone subtype, stops the service without building a session.
            camera = phone as? Camera ?: run {
                stopSelf()
                return START_NOT_STICKY
            }

            // The session gets this service as its context, the listener above, the activity's
            // renderer and the two injected dependencies.
            cameraManager =
                CameraStreamSession(
                    this,
                    camera!!,
                    cameraListener,
                    surfaceRenderer,
                    apiService,
                    dataRepository
                )

            // The camera is started only for a session that is not yet initialized and a camera
            // whose statusCamera is true; onReady later starts the restart loop. Every other case
            // shows the "off" text, sets stateCamera to true, pushes it and connects a socket
            // client using url_api.
            if (cameraManager?.initialized == false && camera!!.statusCamera) {
                cameraManager?.initCamera()
            } else {
                val notification = buildNotification(getString(R.string.camera_status_off))
                val manager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.notify(notificationId, notification)
                camera!!.stateCamera = true
                callWSUpdatePhone(camera!!, null, true)
                cameraManager?.appRtcClient =
                    RTCClientSocketIO(cameraManager!!)
                cameraManager?.appRtcClient!!.connectCameraToRoom(
                    cameraManager!!.context.getString(
                        R.string.url_api
                    )
                )

            }
        }

        // START_STICKY lets the system recreate the service after it is killed, which produces the
        // null-intent case handled above.
        return START_STICKY
    }
}
