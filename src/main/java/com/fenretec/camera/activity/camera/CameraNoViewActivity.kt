/*
 * Runs the camera side of the app as one activity. It reads the stored camera record from the
 * "mitchCamera" preferences and starts CameraService, as a foreground service from Android O
 * onward. It then reacts to the service's local broadcasts on "broadCastCameraService" by updating
 * the UI, restarting the service or posting a problem notification. Most steps append a
 * timestamped line to logsCamera.txt in the app's external documents directory. A
 * ScreenWakeController switches to an idle layout 15 seconds after the last touch, a 30-minute
 * timer closes the app, and cached gallery items are uploaded whenever the network observer
 * reports a connection. onCreate registers the receiver and timers that stopCameraService, called
 * from onDestroy, tears down again.
 */
package com.fenretec.camera.activity.camera

import android.Manifest.permission
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fenretec.camera.R
import com.fenretec.camera.activity.AboutActivity
import com.fenretec.camera.activity.HelpActivity
import com.fenretec.camera.activity.LoadingActivity
import com.fenretec.camera.activity.signin.SignInActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.StatusCamera
import com.fenretec.camera.models.Type
import com.fenretec.camera.models.User
import com.fenretec.camera.service.camera.AlarmCameraService
import com.fenretec.camera.service.camera.CameraService
import api.PhoneTypeAdapter
import base.BaseCameraActivity
import com.fenretec.camera.databinding.ActivityMainBinding
import com.fenretec.camera.databinding.NavHeaderMainBinding
import app.device.DeviceUtils
import app.device.ScreenWakeController
import app.device.SignOutListener as SignOutClickListener
import app.device.checkNewVersion
import app.camera.listeners.VersionUpdateDialogAction
import network.NetworkStateObserver
import repository.CacheRepository
import settings.PhoneSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.webrtc.CustomSurfaceViewRenderer
import timber.log.Timber
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Serves as its own listener for the status switch, drawer menu, buttons and network state;
 * onCreate wires all four.
 */
class CameraNoViewActivity : BaseCameraActivity(), CompoundButton.OnCheckedChangeListener,
    NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, NetworkStateObserver.Listener {

    /**
     * Inflated in onCreate; the receiver anchors its snackbars on binding.drawerLayout, so it must
     * exist before any broadcast is handled.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Created once in onCreate, shown by idleRunnable when idle mode starts, and dismissed on
     * every touch.
     */
    private var snackbar: Snackbar? = null
    /**
     * Only passed to changeType when the drawer switches this device to the viewer role.
     */
    private lateinit var progressBarLayout: ConstraintLayout
    /**
     * Handed to ScreenWakeController.setKeepAwake each time idle mode is entered or left.
     */
    private lateinit var idleModeLayout: ConstraintLayout
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var textViewUsersInfo: MaterialTextView
    private lateinit var btnCameraIdle: MaterialButton
    private lateinit var btnCameraSettings: MaterialButton
    private lateinit var btnCameraSignout: MaterialButton
    /**
     * Setting isChecked from code runs onCheckedChanged only after the listener is attached at the
     * end of onCreate, and only when the value actually changes.
     */
    private lateinit var switchCameraStatus: SwitchMaterial

    /**
     * Its isActive flag decides whether a touch leaves idle mode or only restarts the idle
     * countdown.
     */
    private var modeController: ScreenWakeController? = null
    /**
     * idleHandler and idleRunnable are both set in onCreate; resetIdleTimer dereferences them with
     * !!, so it must not run earlier.
     */
    private var idleHandler: Handler? = null
    private var idleRunnable: Runnable? = null
    private var touchFlag: Boolean = false
    /**
     * restartCameraService restarts the service only while restartAttempts is below this value, 3;
     * the fourth error inside the reset window shows a notification instead.
     */
    private var maxRestartAttempts = 3
    /**
     * Incremented per scheduled restart and set back to 0 by a task posted 30 seconds after each
     * restart.
     */
    private var restartAttempts = 0


    /**
     * Set by the first back press and cleared 2 seconds later; a second press inside that window
     * really leaves.
     */
    private var backPressedOnce = false

    /**
     * Reloaded from the "phone" preference in onCreate and in onCheckedChanged; the ERROR_CAMERA
     * branch of the receiver reads its statusCamera.
     */
    private lateinit var camera: Camera

    /**
     * The same id is used to post the problem notification and to cancel it in onResume, so a
     * newer notification replaces an older one.
     */
    private var notificationId = 8496852

    /**
     * Network observer; this activity is added as its listener in onCreate and removed in
     * onDestroy, and onStateChanged receives its updates.
     */
    private val viewModel: NetworkStateObserver by inject()

    /**
     * Holds gallery items still waiting for upload; checkAndSendItemGallery reads them and deletes
     * each one after it is sent.
     */
    private val viewModelCacheRepository: CacheRepository by inject()

    /**
     * delayHandler posts finishAffinity with this delay in onCreate. Touches never repost it, so
     * the app closes 30 minutes after creation unless stopCameraService cancels it first.
     */
    private val idleTimeoutMillis = 1_800_000 // 30 minutes
    private var delayHandler: Handler? = null
    private var delayedRunnable: Runnable? = null
    /**
     * Set when a restartable camera error arrives while the process is not in the foreground;
     * onResume then performs the restart.
     */
    private var pendingRestart = false

    /**
     * Logs the event, then posts a high-priority notification that reopens LoadingActivity in a
     * fresh task when tapped.
     */
    private fun showProblemNotification() {
        // Timestamp runs from year to milliseconds, separated by underscores, and prefixes every
        // log line in this class.
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        val fileContent =
            "$currentDateTime - displayNotificationProblemCamera CameraNoViewActivity"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + java.io.File.separator + "logsCamera.txt"
        )
        // Errors while creating or writing the log are only printed, so a logging failure never
        // stops the notification from being posted.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: java.io.IOException) {
                e.printStackTrace()
            }
        }
        try {
            // FileWriter is opened in append mode (true), so each call adds one line instead of
            // overwriting the log.
            val buf = java.io.BufferedWriter(
                java.io.FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
        // The app name doubles as channel id, and the channel created below for Android O and
        // later uses the same id.
        val CHANNEL_ID = getString(R.string.app_name)

        val intent = Intent(this, LoadingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // LoadingActivity; FLAG_IMMUTABLE satisfies the mutability flag that recent Android
        // versions require.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        // setContentTitle(title) uses the activity's own title property.
        notificationBuilder.setSmallIcon(R.mipmap.ic_notif_service)
            .setContentTitle(title)
            .setContentText(getString(R.string.camera_problem_error))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O onward; creating a channel that already exists does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notif_channel_info_camera_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = getString(R.string.notif_channel_info_camera_description)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        // Overwrites the flags produced by the builder, leaving only auto-cancel set.
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL
        notificationManager.notify(notificationId, notification)
    }

    /**
     * @param isUpdate false - the camera service is stopped before being started again
     */
    private fun startCamera(isUpdate: Boolean) {
        // From Android 8.1 onward the activity's own show-when-locked, turn-screen-on and keyguard
        // calls are used; older versions get the same effect from window flags. Both paths keep
        // the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)

            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        // Starts or restarts CameraService first; the version check below runs afterwards and does
        // not delay it.
        setCameraService(isUpdate)
        // Build number written in parentheses in the version name
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionName!!.split("(")[1].replace(
            ")",
            ""
        ).toInt()
        // versionCode comes from the build number in parentheses. For a name "1.4(57)",
        // split("(")[1] is "57)", which becomes 57. A name without "(" throws at index 1, and
        // non-digits inside the parentheses throw in toInt.
        checkNewVersion(apiService, versionCode, VersionUpdateDialogAction(this))
    }

    /**
     * Restarts the service with a cap. With attempts at 0, three errors in quick succession each
     * schedule a restart 3 seconds later and raise the count to 3. A fourth error before the first
     * 30-second reset fires shows the problem notification instead.
     */
    private fun restartCameraService() {
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        val fileContent = "$currentDateTime - restartService CameraNoViewActivity"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "logsCamera.txt"
        )
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Each restart posts its own 30-second reset, so the count returns to 0 thirty seconds
        // after any attempt, not after the last one.
        if (restartAttempts < maxRestartAttempts) {
            restartAttempts++
            // Redémarrer le service de la caméra
            Handler(Looper.getMainLooper()).postDelayed({ setCameraService(false) }, 3000)
            Handler(Looper.getMainLooper()).postDelayed({ restartAttempts = 0 }, 30000)

        } else {
            showProblemNotification()
        }
    }

    /**
     * Logs the start, then launches CameraService. With isUpdate false the running instance is
     * stopped first and a new one is started 1.5 seconds later; with true it is started directly,
     * which reaches an already running service through onStartCommand.
     */
    private fun setCameraService(isUpdate: Boolean) {
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        val fileContent = "$currentDateTime - startService CameraNoViewActivity"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "logsCamera.txt"
        )
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Stopping and starting in the same moment would hand the start to the instance being
        // stopped; the 1.5-second gap lets it shut down first.
        if (!isUpdate) {
            stopService(Intent(applicationContext, CameraService::class.java))

            Handler(Looper.getMainLooper()).postDelayed({
                val intent = Intent(applicationContext, CameraService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O onward a background start must use startForegroundService,
                    // and the service then has to call startForeground within a few seconds.
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
            }, 1500)
        } else {
            val intent = Intent(applicationContext, CameraService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
    }

    /**
     * Tears down everything onCreate and startCamera set up: the 30-minute close timer, the
     * broadcast receiver, idle mode, and both camera services. Called from onDestroy and before
     * recreate on RESTART_CAMERA.
     */
    private fun stopCameraService() {
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        val fileContent = "$currentDateTime - stopCameraService CameraNoViewActivity"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "logsCamera.txt"
        )
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Cancels the pending finishAffinity so the timer cannot close a new instance after a
        // recreate.
        delayHandler?.removeCallbacks(delayedRunnable!!)
        // After this no service events reach this instance; recreate and onCreate register a fresh
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver)
        // Leaves idle mode so the window is not left in the idle state once the services stop.
        modeController?.setKeepAwake(
            false,
            idleModeLayout, this, supportActionBar!!
        )
        // AlarmCameraService is stopped here although this activity never starts it.
        stopService(Intent(applicationContext, AlarmCameraService::class.java))
        stopService(Intent(applicationContext, CameraService::class.java))
    }

    /**
     * getSerializableExtra(String) is deprecated from API 33, hence the suppression. Events come
     * as a CameraService.CameraEvent under "eventCameraService", and any text payload comes under
     * "info".
     */
    @Suppress("DEPRECATION")
    private var serviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            /**
             * GET INFO CAMERA
             */
            val action = intent!!.getSerializableExtra("eventCameraService")
            // The camera is streaming: confirm to the user, show no viewers yet, and start the
            // 15-second idle countdown.
            if (action == CameraService.CameraEvent.CAMERA_IS_READY) {
                Snackbar.make(binding.drawerLayout, getString(R.string.camera_start), Snackbar.LENGTH_SHORT)
                    .show()
                textViewUsersInfo.text = getString(R.string.camera_on_no_users)
                resetIdleTimer()
            } else if (action == CameraService.CameraEvent.NAME_CAMERA_CHANGED) {
                // The service reports a renamed camera; the toolbar title follows it.
                supportActionBar!!.title = intent.getStringExtra("info")
            } else if (action == CameraService.CameraEvent.CAMERA_LOGS) {
                // Text sent by the service is written to the same log file, prefixed with the
                // activity's timestamp.
                val currentDateTime =
                    SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
                        .format(Calendar.getInstance().time)
                val fileContent = "$currentDateTime - ${intent.getStringExtra("info")}"
                val logFile = File(
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                            + File.separator + "logsCamera.txt"
                )
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                try {
                    val buf = BufferedWriter(
                        FileWriter(logFile, true)
                    )
                    buf.append(fileContent)
                    buf.newLine()
                    buf.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (action == CameraService.CameraEvent.ERROR_CAMERA) {
                // The "info" extra holds the error text, compared below against StatusCamera
                // names.
                val errorCamera = intent.getStringExtra("info")
                val currentDateTime =
                    SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
                        .format(Calendar.getInstance().time)
                val fileContent = "$currentDateTime - $errorCamera"
                val logFile = File(
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                            + File.separator + "logsCamera.txt"
                )
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                try {
                    val buf = BufferedWriter(
                        FileWriter(logFile, true)
                    )
                    buf.append(fileContent)
                    buf.newLine()
                    buf.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // A problem notification is posted only while the camera is switched on and the
                // whole process is out of the foreground; ProcessLifecycleOwner reflects all
                // activities, not just this one.
                if (camera.statusCamera) {
                    if (ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED) {
                        showProblemNotification()
                    }
                }
                // Only DISCONNECTED, FREEZED and ERROR_DEFAULT lead to a restart. In the
                // foreground it happens now; otherwise pendingRestart defers it to onResume, which
                // also cancels the notification posted above.
                if ((errorCamera == StatusCamera.DISCONNECTED.name) || (errorCamera == StatusCamera.FREEZED.name) || (errorCamera == StatusCamera.ERROR_DEFAULT.name)) {
                    if (ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED) {
                        restartCameraService()
                    } else {
                        pendingRestart = true
                    }

                }
            } else if (action == CameraService.CameraEvent.USERS_LOGS) {
                // "info" is the viewer count as text; "0" selects the no-users message, any other
                // value is formatted into the users message.
                if (intent.getStringExtra("info") == "0") {
                    textViewUsersInfo.text = getString(R.string.camera_on_no_users)
                } else {
                    textViewUsersInfo.text =
                        getString(R.string.camera_on_users, intent.getStringExtra("info"))
                }
            } else if (action == CameraService.CameraEvent.START_CAMERA) {
                // A remote start request flips the switch on only when both permissions are
                // already granted; the switch change then runs the enable path of
                // onCheckedChanged.
                val permissions = ArrayList<String>()

                // This local val shadows the camera field inside this branch and holds a
                // permission result, not the camera record.
                val camera = ContextCompat.checkSelfPermission(
                    this@CameraNoViewActivity,
                    permission.CAMERA
                )
                val audio = ContextCompat.checkSelfPermission(
                    this@CameraNoViewActivity,
                    permission.RECORD_AUDIO
                )
                if (camera != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.CAMERA)
                }
                if (audio != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.RECORD_AUDIO)
                }
                if (permissions.size == 0) {
                    switchCameraStatus.isChecked = true
                }

            } else if (action == CameraService.CameraEvent.STOP_CAMERA) {
                // Unchecking runs the disable path of onCheckedChanged, which saves the off state
                // and restarts the service.
                switchCameraStatus.isChecked = false
            } else if (action == CameraService.CameraEvent.RESTART_CAMERA) {
                // stopCameraService runs before recreate. recreate destroys this instance, running
                // onDestroy and stopCameraService again, then builds a new one whose onCreate
                // starts the service.
                stopCameraService()
                CoroutineScope(Dispatchers.Main).launch {
                    recreate()
                }
            }

        }
    }

    /**
     * Waits 15 seconds on the IO dispatcher, then uploads each cached item as multipart: a JPEG
     * part named "upload" and a JSON metadata part. A successful upload deletes the local file and
     * the cache entry. A failed one is only logged and stays for the next pass. Every connected
     * state starts its own pass.
     */
    private fun checkAndSendItemGallery() {
        CoroutineScope(Dispatchers.IO).launch {
            delay(15000)
            val listItemGallery = viewModelCacheRepository.getAll()
            Timber.d("SIZE : %s", listItemGallery.size)
            for (itemGallery in listItemGallery) {

                // Create image part
                val file = File(itemGallery.imageData!!)
                // imageData is treated as a file path; the media type is always image/jpeg,
                // whatever the file holds.
                val imageRequestBody = file.asRequestBody("image/jpeg".toMediaType())
                // The form field is "upload" and the sent file name is the item's name, not the
                // local file name.
                val imagePart = MultipartBody.Part.createFormData(
                    "upload",
                    itemGallery.name,
                    imageRequestBody
                )

                // Create metadata JSON
                val metadata = JSONObject().apply {
                    // Metadata keys must match what uploadGalleryItem's server side expects;
                    // values are copied straight from the cached item.
                    put("idPhone", itemGallery.idPhone)
                    put("name", itemGallery.name)
                    put("typeData", itemGallery.typeData)
                    put("typeRecord", itemGallery.typeRecord)
                    put("date", itemGallery.date)
                    put("duration", itemGallery.duration)
                    put("nameGroup", itemGallery.nameGroup)
                }

                // Create request body for metadata
                val metadataRequestBody =
                    metadata.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                try {
                    // Perform the API call on the IO dispatcher
                    val response = apiService.uploadGalleryItem(
                        metadataRequestBody,
                        imagePart
                    )
                    // An item is removed only when the response is successful and its body is
                    // non-null; any other outcome leaves file and cache entry in place.
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            Timber.d("PictureMotion item added")
                            file.delete()
                            viewModelCacheRepository.delete(itemGallery)
                        }
                    }
                } catch (e: Exception) {
                    // Catching per item keeps one failed upload from stopping the rest of the
                    // loop.
                    Timber.d("PictureMotion ERROR - ${e.message}")
                }
            }
        }
    }

    /**
     * Every touch dismisses the idle snackbar. In idle mode the touch only wakes the screen and
     * returns false without reaching any view, so the waking tap cannot press a button. Otherwise
     * the idle countdown restarts and the event is dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Timber.d("dispatchTouchEvent")
        touchFlag = false
        snackbar?.dismiss()
        // modeController is created in onCreate before any touch can arrive.
        if (modeController!!.isActive) {
            modeController?.setKeepAwake(
                false,
                idleModeLayout, this, supportActionBar!!
            )
            return false
        } else {
            resetIdleTimer()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Removing before posting keeps one countdown only: a touch at 0 s and another at 10 s put
     * idle mode at 25 s, not at 15 s.
     */
    private fun resetIdleTimer() {
        idleHandler?.removeCallbacks(idleRunnable!!)
        idleHandler!!.postDelayed(idleRunnable!!, 15000)
    }

    private fun closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * The 100 ms delay runs after onNavigationItemSelected has returned true and NavigationView
     * has marked the item, so the highlight is cleared instead of staying on the last tapped
     * entry.
     */
    private fun clearMenuSelection(itemId: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            binding.navView.menu.findItem(itemId)?.isChecked = false
        }, 100)
    }

    /**
     * Reloads the stored camera before changing it. Turning on marks it active, sends the update
     * through PhoneSettings.updatePhone, and on success saves it and starts the camera or asks for
     * permissions. On failure the switch is reverted. Turning off saves the off state and restarts
     * the service at once.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.switch_camera_status) {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
            val gson = gsonBuilder.create()
            val sharedPref = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
            val strObj = sharedPref.getString("phone", "")
            // The Phone adapter's result is cast to Camera, so the stored "phone" JSON must
            // deserialize to a Camera instance or this throws.
            camera = gson.fromJson(strObj, Phone::class.java) as Camera
            if (isChecked) {
                camera.statusCamera = true
                camera.stateCamera = false
                val settingsCallback = object : PhoneSettings.SettingsCallback {
                    override fun onSuccess() {
                        // Runs only after the server accepted the update; startCamera(false) below
                        // stops and restarts the service again.
                        stopService(
                            Intent(
                                applicationContext,
                                CameraService::class.java
                            )
                        )
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                        val gson = gsonBuilder.create()

                        // Saves under the same "phone" key read here and in onCreate; apply
                        // updates the in-memory preferences at once and writes to disk later.
                        val jsonCamera = gson.toJson(camera)

                        val editor = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit()

                        editor.putString("phone", jsonCamera)
                        editor.apply()

                        val permissions = ArrayList<String>()

                        val hasCameraPermission = ContextCompat.checkSelfPermission(
                            this@CameraNoViewActivity,
                            permission.CAMERA
                        )
                        val hasAudioPermission = ContextCompat.checkSelfPermission(
                            this@CameraNoViewActivity,
                            permission.RECORD_AUDIO
                        )
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(permission.CAMERA)
                        }
                        if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(permission.RECORD_AUDIO)
                        }
                        if (permissions.size == 0) {
                            startCamera(false)
                        } else {
                            val intent = Intent(applicationContext, CameraPermissionsActivity::class.java)
                            // CameraPermissionsActivity's return is handled in onActivityResult,
                            // which re-checks both permissions under permissionRequestCode.
                            startActivityForResult(intent, permissionRequestCode)
                        }
                    }

                    override fun onError(error: String) {
                        // updatePhone is launched on the IO dispatcher, so the toast is posted to
                        // the Main dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(this@CameraNoViewActivity, error, Toast.LENGTH_LONG).show()
                        }
                        // Unchecking re-enters this method with isChecked false and runs the
                        // disable path.
                        switchCameraStatus.isChecked = false
                    }
                }
                CoroutineScope(Dispatchers.IO).launch {
                    PhoneSettings.updatePhone(this@CameraNoViewActivity, camera, true, settingsCallback)
                }

            } else {
                stopService(
                    Intent(
                        applicationContext,
                        CameraService::class.java
                    )
                )
                camera.statusCamera = false
                val gsonBuilder = GsonBuilder()
                gsonBuilder.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                val gson = gsonBuilder.create()

                val jsonCamera = gson.toJson(camera)

                val editor = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit()

                editor.putString("phone", jsonCamera)
                editor.apply()
                // Restarts the service after the off state is saved, so the new service instance
                // starts with the camera disabled.
                startCamera(false)
                Snackbar.make(binding.drawerLayout, getString(R.string.camera_off_ok), Snackbar.LENGTH_SHORT)
                    .show()
                textViewUsersInfo.text = getString(R.string.camera_status_off)
            }
        }
    }

    /**
     * The idle button enters idle mode at once, settings opens CameraSettingsActivity, and
     * sign-out asks for confirmation before SignOutClickListener runs.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_camera_idle -> {
                // Before onCreate has built modeController there is nothing to switch, so the
                // click is ignored.
                if (modeController == null) {
                    return
                }
                modeController!!.setKeepAwake(
                    true,
                    idleModeLayout,
                    this@CameraNoViewActivity,
                    supportActionBar!!
                )
            }

            R.id.btn_camera_settings -> {
                val intent = Intent(applicationContext, CameraSettingsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            R.id.btn_camera_signout -> {
                MaterialAlertDialogBuilder(this@CameraNoViewActivity)
                    .setTitle(getString(R.string.signout))
                    .setMessage(getString(R.string.signout_confirm))
                    .setPositiveButton(
                        getString(R.string.dialog_yes),
                        SignOutClickListener(
                            false,
                            this@CameraNoViewActivity,
                            object : DeviceUtils.Callback {
                                // After sign-out, SignInActivity opens in a cleared task and
                                // finishAffinity closes this task's activities, so back cannot
                                // return here.
                                override fun onDone() {
                                    val intent = Intent(
                                        applicationContext,
                                        SignInActivity::class.java
                                    )
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                    finishAffinity()
                                }
                            })
                    )
                    .setNegativeButton(
                        getString(R.string.dialog_no),
                        null
                    )
                    .show()
            }

            else -> {}
        }
    }

    /**
     * Builds the UI and registers the receiver and network listener. It then loads user and camera
     * from preferences, sets up idle handling, and starts the camera when it is on and permitted.
     * Listeners come last so startup changes to the switch do not trigger them, and the 30-minute
     * close timer is armed at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val bindingContent = binding.appBarMain.clContentMainCamera
        progressBarLayout = bindingContent.llProgressBar.llProgressBar
        idleModeLayout = bindingContent.llModeIdle.llModeIdle
        bindingContent.clMainCamera.visibility = View.VISIBLE
        btnCameraIdle = bindingContent.btnCameraIdle
        btnCameraSettings = bindingContent.btnCameraSettings
        btnCameraSignout = bindingContent.btnCameraSignout
        textViewUsersInfo = bindingContent.textViewUsersInfo
        switchCameraStatus = bindingContent.switchCameraStatus

        val toolbar: MaterialToolbar = binding.appBarMain.toolbar
        setSupportActionBar(toolbar)
        drawerLayout = binding.drawerLayout
        val navigationView: NavigationView = binding.navView
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        // Three blank lines and a DATE header separate each activity start in the shared log file.
        val fileContent = "\n\n\n" + "DATE : " + currentDateTime + "\n"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "logsCamera.txt"
        )
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Registered before the service is started below, so its first events reach this instance.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                serviceReceiver, IntentFilter("broadCastCameraService")
            )

        viewModel.addListener(this)

        /**
         * INFO USER
         */
        val fbAuth = Firebase.auth
        val mPrefs = getSharedPreferences(
            "mitchCamera", 0
        )
        val profile = mPrefs.getString(
            "user", null
        )
        val user = if (profile != null) Gson().fromJson(
            profile, User::class.java
        ) else null
        val headerView = navigationView.getHeaderView(0)

        val headerBinding = NavHeaderMainBinding.bind(
            headerView
        )
        val textViewHeader: MaterialTextView = headerBinding.textViewUserName
        // The "user" preference must hold a profile; when it is missing, user is null and this
        // line throws.
        textViewHeader.text = user!!.userName
        val textViewEmail: MaterialTextView = headerBinding.textViewEmail
        textViewEmail.text = fbAuth.currentUser?.email
        val imageView: AppCompatImageView = headerBinding.imageViewUser
        imageView.setBackgroundResource(R.drawable.ic_camera)
        drawerToggle =
            ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        navigationView.menu.findItem(R.id.nav_switch_viewer).isVisible = true
        navigationView.menu.findItem(R.id.nav_settings_camera).isVisible = true
        navigationView.setNavigationItemSelectedListener(this)
        // The camera logs entry is shown only to premium users; the other two entries above are
        // always shown.
        if (user.isPremium) {
            navigationView.menu.findItem(R.id.nav_logs_camera).isVisible = true
        }
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
        val gson = gsonBuilder.create()
        val mPrefsLoad = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
        val strObj = mPrefsLoad.getString("phone", "")
        // Same Phone-adapter deserialization and Camera cast as in onCheckedChanged; the camera
        // name becomes the toolbar title.
        camera = gson.fromJson(strObj, Phone::class.java) as Camera
        supportActionBar!!.title = camera.name
        // Stored in the companion so the renderer is reachable through the class as well;
        // ScreenWakeController gets it here.
        surfaceRenderer = bindingContent.surfaceViewRenderer
        modeController = ScreenWakeController(window, surfaceRenderer!!, this)
        idleHandler = Handler(Looper.getMainLooper())
        // Posted by resetIdleTimer; when it fires, the snackbar shows and the controller switches
        // to the idle layout.
        idleRunnable = Runnable {
            snackbar?.show()
            modeController?.setKeepAwake(
                true,
                idleModeLayout, this, supportActionBar!!
            )
        }
        snackbar = Snackbar.make(
            binding.drawerLayout,
            getString(R.string.camera_mode_idle), Snackbar.LENGTH_SHORT
        )
        // With the camera stored as on, it starts only with both permissions granted; otherwise
        // CameraPermissionsActivity is opened and onActivityResult continues.
        if (camera.statusCamera) {
            val permissions = ArrayList<String>()
            val hasCameraPermission =
                ContextCompat.checkSelfPermission(this, permission.CAMERA)
            val hasAudioPermission =
                ContextCompat.checkSelfPermission(this, permission.RECORD_AUDIO)
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission.CAMERA)
            }
            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission.RECORD_AUDIO)
            }
            if (permissions.size == 0) {
                startCamera(true)
            } else {
                val intent = Intent(applicationContext, CameraPermissionsActivity::class.java)
                startActivityForResult(intent, permissionRequestCode)
            }
        } else {
            // With the camera stored as off the service is still started, without a stop first,
            // and the switch is set off before its listener is attached, so no callback runs.
            startCamera(true)
            switchCameraStatus.isChecked = false
            textViewUsersInfo.text = getString(R.string.camera_status_off)
        }
        btnCameraIdle.setOnClickListener(this)
        btnCameraSettings.setOnClickListener(this)
        btnCameraSignout.setOnClickListener(this)
        // Attached only now, so the isChecked assignment above does not call onCheckedChanged.
        switchCameraStatus.setOnCheckedChangeListener(this)
        // Create a handler to close the app after 30 minutes
        delayHandler = Handler(Looper.getMainLooper())
        // Closes every activity of the task once idleTimeoutMillis has passed; stopCameraService
        // cancels it.
        delayedRunnable = Runnable { finishAffinity() }
        // Start the timer
        delayHandler!!.postDelayed(delayedRunnable!!, idleTimeoutMillis.toLong())
    }

    /**
     * Logs the destroy, detaches from the network observer, and stops both camera services, so the
     * camera does not outlive this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        val currentDateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
            .format(Calendar.getInstance().time)
        val fileContent = "$currentDateTime - onDestroy CameraNoViewActivity"
        val logFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "logsCamera.txt"
        )
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val buf = BufferedWriter(
                FileWriter(logFile, true)
            )
            buf.append(fileContent)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        viewModel.removeListener(this)
        stopCameraService()
    }

    /**
     * Lets the drawer toggle update its icon after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * An open drawer is only closed. Otherwise the first press shows a hint, and a second press
     * within 2 seconds performs the normal back action.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (backPressedOnce) {
                super.onBackPressed()
            } else {
                backPressedOnce = true
                Toast.makeText(
                    this, getString(R.string.close_camera_info),
                    Toast.LENGTH_SHORT
                )
                    .show()
                Handler(
                    Looper.getMainLooper()
                ).postDelayed(
                    { backPressedOnce = false },
                    2000
                )
            }
        }
    }

    /**
     * Every entry closes the drawer and clears its highlight; returning true marks the selection
     * as handled for NavigationView.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_about -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                startActivity(
                    Intent(applicationContext, AboutActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            }

            R.id.nav_help -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                startActivity(
                    Intent(applicationContext, HelpActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            }

            R.id.nav_logs_camera -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                startActivity(
                    Intent(applicationContext, LogsCameraInfo::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
            }

            R.id.nav_settings_camera -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                startActivity(
                    Intent(applicationContext, CameraSettingsActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Passes the camera last loaded from preferences to the settings screen.
                        putExtra("camera", camera)
                    }
                )
            }

            R.id.nav_switch_viewer -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                // Changes this device to the viewer role; progressBarLayout lets changeType show
                // progress while it works.
                changeType(
                    Type.VIEWER,
                    progressBarLayout,
                    this
                )
            }

            R.id.nav_signout -> {
                closeDrawer()
                clearMenuSelection(item.itemId)
                MaterialAlertDialogBuilder(this@CameraNoViewActivity)
                    .setTitle(getString(R.string.signout))
                    .setMessage(getString(R.string.signout_confirm))
                    .setPositiveButton(
                        getString(R.string.dialog_yes),
                        SignOutClickListener(
                            false,
                            this@CameraNoViewActivity,
                            object : DeviceUtils.Callback {
                                // Same sign-out completion as the button: SignInActivity in a
                                // cleared task, then finishAffinity.
                                override fun onDone() {
                                    startActivity(
                                        Intent(
                                            applicationContext,
                                            SignInActivity::class.java
                                        )
                                            .apply {
                                                flags =
                                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            }
                                    )
                                    finishAffinity()
                                }
                            }
                        )

                    )
                    .setNegativeButton(
                        getString(R.string.dialog_no),
                        null
                    )
                    .show()
            }
        }

        return true
    }

    /**
     * Syncing after restore makes the toggle icon match the drawer's restored open or closed
     * state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle.syncState()
    }

    /**
     * Shared by all three startActivityForResult calls; it is initialized when the activity is
     * constructed, before onCreate uses it.
     */
    private val permissionRequestCode = 200

    /**
     * Ignores resultCode and re-checks both permissions. When both are granted the service starts;
     * otherwise the switch is unchecked, which runs the disable path if it was on.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == permissionRequestCode) {
            val permissions = ArrayList<String>()

            val hasCameraPermission =
                ContextCompat.checkSelfPermission(this, permission.CAMERA)
            val hasAudioPermission =
                ContextCompat.checkSelfPermission(this, permission.RECORD_AUDIO)
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission.CAMERA)
            }
            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission.RECORD_AUDIO)
            }
            if (permissions.size == 0) {
                startCamera(true)
            } else {
                switchCameraStatus.isChecked = false
            }
        }
    }

    /**
     * Only a change to connected starts an upload pass; a disconnect is just logged.
     */
    override fun onStateChanged(state: Boolean) {
        Timber.d("STATE : %s", state)
        // Send all items to server
        if (state) {
            checkAndSendItemGallery()
        }
    }

    /**
     * Completes a restart deferred by the receiver while in the background: the problem
     * notification is removed and the capped restart runs.
     */
    override fun onResume() {
        super.onResume()
        if (pendingRestart) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            restartCameraService()
            pendingRestart = false
        }
    }

    /**
     * surfaceRenderer is set in onCreate and stays in the companion after this activity is gone.
     */
    companion object {
        @JvmStatic
        var surfaceRenderer: CustomSurfaceViewRenderer? = null

        @JvmStatic
        fun createPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, CameraNoViewActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this activity;
            // FLAG_IMMUTABLE keeps receivers from changing it.
            return PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
