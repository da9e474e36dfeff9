/*
 * Turns incoming push messages into notifications or app actions, and only when a user record is
 * stored in shared preferences. The "typeAction" data field picks the branch. Camera
 * connect/disconnect and motion-detection messages become grouped notifications, one group per
 * camera. Each camera gets a CameraEntry, kept in a list, whose notificationId is the id of that
 * group's summary; each child notification gets an id taken from uptime. Streaming messages
 * restart the camera service through a local broadcast or open the loading screen. New tokens go
 * to a registration coroutine on the IO dispatcher.
 */
package com.fenretec.camera.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.R
import com.fenretec.camera.activity.LoadingActivity
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.NameNotifIntent
import com.fenretec.camera.models.TypeNotifIntent
import com.fenretec.camera.models.User
import com.fenretec.camera.receiver.ActionNotificationReceiver
import com.fenretec.camera.service.camera.CameraService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import registration.RegisterTokenCoroutine
import api.CameraApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import org.json.JSONObject
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.koin.android.ext.android.inject

/**
 * The camera lists and notification maps are plain instance fields, so they hold data only for as
 * long as this service instance lives.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Channel for connect/disconnect notifications. It is created, on API 26+, just before each
     * post.
     */
    private val channelId: String = "Mitch_Camera"
    /**
     * Channel for motion-detection notifications and their summaries.
     */
    private val detectionChannelId: String = "Mitch_Camera_detection"

    /**
     * A plain class, not a data class, so map keys compare by identity. Lookups in cameras and
     * stateCameras return the same object for a given camera id, so each map keeps one entry per
     * camera. notificationId is also the id under which the group summary is posted.
     */
    class CameraEntry(val notificationId: Int, val cameraId: String, val cameraName: String)

    // Values of the "typeAction" data field
    enum class TYPE_ACTION_FCM {
        /**
         * Matched by exact name against the "typeAction" string. A missing or unknown value maps
         * to null and the message is ignored.
         */
        CAMERA_STREAMING_TO_CAMERA,
        CAMERA_MOTION_EVENTS_NEW,
        CAMERA_STATE_DISCONNECTED,
        CAMERA_STATE_CONNECTED,
        CAMERA_THREAD_STOP
    }

    //detection
    private val cameraApi: CameraApi by inject()

    /**
     * Per camera, only the newest detection notification is kept, because each message replaces
     * the value with a one-entry map. Earlier notifications are not re-posted.
     */
    private val newDetectionNotifications = linkedMapOf<CameraEntry, LinkedHashMap<Int, Notification>>()
    /**
     * Cameras seen in detection messages. This class adds entries but never removes them.
     */
    private val cameras = arrayListOf<CameraEntry>()
    /**
     * This prefix plus the camera id forms the group key. Its hashCode is used as the summary
     * notification id.
     */
    private val newDetectionAction = "com.fenretec.camera.NEW_DETECTION_"

    //state camera
    private val stateNotifications = linkedMapOf<CameraEntry, LinkedHashMap<Int, Notification>>()
    /**
     * Cameras seen in connect/disconnect messages. They are kept apart from the detection list
     * because the prefix differs, so the summary ids differ too.
     */
    private val stateCameras = arrayListOf<CameraEntry>()
    private val stateAction = "com.fenretec.camera.STATE_CAMERA_"

    /**
     * Builds one child notification in group stateAction + groupID and returns it in a
     * single-entry map keyed by its id. The id is uptimeMillis truncated to Int: 5000123 ms gives
     * id 5000123, and after about 24.8 days of uptime the low 32 bits turn negative. Two posts in
     * the same millisecond get the same id, and the second replaces the first.
     */
    private fun buildStateNotification(nameNotif: String, infoNotif: String, groupID: String): LinkedHashMap<Int, Notification> {
        val notifications = linkedMapOf<Int, Notification>()
        val notificationID = SystemClock.uptimeMillis().toInt()
        val intent = Intent(this, LoadingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 and the same target mean every LoadingActivity PendingIntent here
        // resolves to one shared PendingIntent.
        val alarmIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_notif_service)
            .setContentTitle(nameNotif)
            .setContentText(infoNotif)
            .setAutoCancel(true)
            .setContentIntent(alarmIntent)
            .setGroup(stateAction + groupID)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        val nStateCamera = notificationBuilder.build()
        // Assignment replaces any flags that build() set, so only auto-cancel remains.
        nStateCamera.flags = Notification.FLAG_AUTO_CANCEL
        notifications[notificationID] = nStateCamera
        return notifications
    }


    /**
     * Finds or creates the camera's entry, picks connected or disconnected texts, and stores a
     * fresh child notification. It makes sure the channel exists, then posts the group summary and
     * the child. A JSON object without "idCamera" or "nameCamera" makes getString throw
     * JSONException.
     */
    private fun handleCameraState(jsonData: JSONObject, isConnected: Boolean) {

        val idCamera = jsonData.getString("idCamera")
        val nameCamera = jsonData.getString("nameCamera")

        // The summary id is the hash of "prefix + id", so it stays the same for a camera across
        // messages. The camera name is fixed at the first message for that id.
        val activeCamera = stateCameras.lastOrNull { cameraEntry -> cameraEntry.cameraId == idCamera } ?: kotlin.run {
            val notId = (stateAction + idCamera).hashCode()
            val cam = CameraEntry(notId, idCamera, nameCamera)
            stateCameras.add(cam)
            cam
        }

        val nameNotif: String
        val infoNotif: String
        if (isConnected) {
            nameNotif = getString(R.string.notif_camera_connected_title, nameCamera)
            infoNotif = getString(R.string.notif_camera_connected_info)
        } else {
            nameNotif = getString(R.string.notif_camera_disconnected_title, nameCamera)
            infoNotif = getString(R.string.notif_camera_disconnected_info)
        }


        val notif = buildStateNotification(nameNotif, infoNotif, activeCamera.cameraId)
        // Overwrites this camera's previous map, so the loop below posts only the new child.
        stateNotifications[activeCamera] = notif
        // Calling createNotificationChannel again with an existing id updates the name and
        // description but leaves the importance the user has set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, getString(R.string.notif_channel_info_camera_name), importance)
            val description = getString(R.string.notif_channel_info_camera_description)
            channel.description = description
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent(this, LoadingActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val alarmIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        // A summary with the same group key as the children. It is posted under the camera's fixed
        // id, so each new post replaces that camera's single summary.
        val groupBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setStyle(NotificationCompat.BigTextStyle().setSummaryText(activeCamera.cameraName))
            .setContentText(activeCamera.cameraName)
            .setSmallIcon(R.mipmap.ic_notif_service)
            .setGroup(stateAction + activeCamera.cameraId)
            .setAutoCancel(true)
            .setContentIntent(alarmIntent)
            .setGroupSummary(true)
        val groupSummary: Notification = groupBuilder.build()
        val notificationManagerCompat = NotificationManagerCompat.from(this)


        // The summary is posted before the children, so the group exists when they arrive.
        notificationManagerCompat.notify(activeCamera.notificationId, groupSummary)
        // The !! cannot fail here, because the entry was assigned a few lines above.
        stateNotifications[activeCamera]!!.forEach { item ->
            notificationManagerCompat.notify(
                item.key, item.value
            )
        }
    }

    /**
     * FCM calls this when a token is issued or refreshed. The token is passed on without being
     * stored here.
     */
    override fun onNewToken(token: String) {
        Logger.tree.log("Refreshed token")

        sendRegistrationTokenToServer(token)
    }

    /**
     * Runs on a background thread that FCM supplies. Without a stored user, every message is
     * dropped silently.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.tree.log("From: ${remoteMessage.from}")

        // Reads the "user" key from the "mitchCamera" preferences. A malformed stored JSON makes
        // Gson throw instead of returning null.
        val sharedPref = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
        val userJson: String? = sharedPref.getString("user", null)
        @Suppress("KotlinConstantConditions")
        val myUser = if (userJson != null) Gson().fromJson(userJson, User::class.java) else null

        if (myUser != null) {
            Logger.tree.log("Message data payload: %s", remoteMessage.data)
            // For example, "CAMERA_STATE_CONNECTED" selects that enum value, while
            // "camera_state_connected" gives null because the name match is case-sensitive.
            val typeActionFcm = remoteMessage.data["typeAction"]?.let { t -> TYPE_ACTION_FCM.values().firstOrNull { it.name == t } }

            when (typeActionFcm) {
                TYPE_ACTION_FCM.CAMERA_STATE_DISCONNECTED -> {
                    // A message without "dataJSON" throws a NullPointerException at the !!.
                    // Malformed JSON throws JSONException.
                    handleCameraState(JSONObject(remoteMessage.data["dataJSON"]!!), false)
                }

                TYPE_ACTION_FCM.CAMERA_STATE_CONNECTED -> {
                    handleCameraState(JSONObject(remoteMessage.data["dataJSON"]!!), true)
                }

                TYPE_ACTION_FCM.CAMERA_MOTION_EVENTS_NEW -> {
                    val jsonData = JSONObject(remoteMessage.data["dataJSON"]!!)
                    val idCamera = jsonData.getString("idCamera")
                    val nameCamera = jsonData.getString("nameCamera")


                    // Same find-or-create as for state cameras, but with its own list and prefix.
                    val activeCamera = cameras.firstOrNull { cameraEntry ->
                        cameraEntry.cameraId == idCamera
                    } ?: kotlin.run {
                        val notId = (newDetectionAction + idCamera).hashCode()
                        val cam = CameraEntry(notId, idCamera, nameCamera)
                        cameras.add(cam)
                        cam
                    }
                    // Formatting now and parsing it back with the same pattern yields the current
                    // time to the millisecond. That time is the fallback text when no detection
                    // time is sent.
                    val date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(
                        Calendar.getInstance().time
                    )
                    val fMove: Date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).parse(date)!!
                    val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    var gStr: String = dateFormat.format(fMove)
                    // A present, non-null "dateDetection" must match yyyy_MM_dd_HH_mm_ss_SSS, or
                    // parse throws. A time part of 14_05_09_123 is shown as 14:05:09.
                    if (jsonData.isNull("dateDetection").not()) {
                        val strToParseDetect = jsonData.getString("dateDetection")
                        val fMoveDetect: Date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).parse(strToParseDetect)!!
                        val dateFormatMove = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        gStr = dateFormatMove.format(fMoveDetect)
                    }

                    val nameNotif = getString(R.string.notif_new_detection_title, nameCamera)
                    val infoNotif = "$nameCamera - $gStr"
                    // The summary id travels in every action intent, together with this child's
                    // id, so the handler receives both.
                    val groupID = activeCamera.notificationId
                    val notifications = linkedMapOf<Int, Notification>()
                    val notificationID = SystemClock.uptimeMillis().toInt()


                    val watchLiveIntent = Intent(this, ListCameraActivity::class.java)
                    watchLiveIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    watchLiveIntent.putExtra(NameNotifIntent.TYPE_INTENT.name, TypeNotifIntent.WATCH_LIVE)
                    // Extras are ignored when PendingIntents are matched. Setting an action keeps
                    // this one distinct from the gallery PendingIntent even if both read the same
                    // uptime millisecond as their request code.
                    watchLiveIntent.action = TypeNotifIntent.WATCH_LIVE.name
                    watchLiveIntent.putExtra(NameNotifIntent.CAMERA_ID.name, idCamera)
                    watchLiveIntent.putExtra(NameNotifIntent.CAMERA_NAME.name, nameCamera)
                    watchLiveIntent.putExtra(NameNotifIntent.NOTIFICATION_ID.name, notificationID)
                    watchLiveIntent.putExtra(NameNotifIntent.GROUP_SUMMARY_ID.name, groupID)
                    // FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent that
                    // already exists, rather than creating a second one.
                    val watchLivePendingIntent = PendingIntent.getActivity(
                        this, SystemClock.uptimeMillis().toInt(), watchLiveIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val galleryIntent = Intent(this, ListCameraActivity::class.java)
                    galleryIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    galleryIntent.putExtra(NameNotifIntent.TYPE_INTENT.name, TypeNotifIntent.GALLERY)
                    galleryIntent.putExtra(NameNotifIntent.CAMERA_ID.name, idCamera)
                    galleryIntent.putExtra(NameNotifIntent.CAMERA_NAME.name, nameCamera)
                    galleryIntent.putExtra(NameNotifIntent.NOTIFICATION_ID.name, notificationID)
                    galleryIntent.putExtra(NameNotifIntent.GROUP_SUMMARY_ID.name, groupID)
                    val galleryPendingIntent = PendingIntent.getActivity(
                        this, SystemClock.uptimeMillis().toInt(), galleryIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    // The extras here use plain string keys, not the NameNotifIntent names the
                    // activity intents use.
                    val context = MyAppMitchCamera.getInstance().applicationContext
                    val pauseIntent = Intent(context, ActionNotificationReceiver::class.java)
                    pauseIntent.putExtra("CAMERA_ID", idCamera)
                    pauseIntent.putExtra("NOTIFICATION_ID", notificationID)
                    pauseIntent.putExtra("GROUP_SUMMARY_ID", groupID)
                    // A broadcast to ActionNotificationReceiver carrying the camera id and both
                    // notification ids. The target is set through the application context while
                    // the PendingIntent is created from the service.
                    val pausePendingIntent = PendingIntent.getBroadcast(
                        this, SystemClock.uptimeMillis().toInt(), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    // Tapping the body opens the gallery intent. The two actions open live view or
                    // send the pause broadcast.
                    val notificationBuilder = NotificationCompat.Builder(this, detectionChannelId)
                        .setSmallIcon(R.mipmap.ic_notif_service)
                        .setContentTitle(nameNotif)
                        .setContentText(infoNotif)
                        .setAutoCancel(true)
                        .setContentIntent(galleryPendingIntent)
                        .setGroup(newDetectionAction + idCamera)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .addAction(R.drawable.ic_menu_viewer, getString(R.string.notif_new_detection_action_view), watchLivePendingIntent)
                        .addAction(R.drawable.ic_circle_offline, getString(R.string.notif_new_detection_action_pause), pausePendingIntent)
                    val notification = notificationBuilder.build()
                    notification.flags = Notification.FLAG_AUTO_CANCEL
                    notifications[notificationID] = notification


                    // Replaces this camera's earlier detection map, so only this notification is
                    // re-posted below.
                    newDetectionNotifications[activeCamera] = notifications
// Create the NotificationChannel, but only on API 26+ because
// the NotificationChannel class is new and not in the support library
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val channel = NotificationChannel(detectionChannelId, getString(R.string.notif_channel_alert_detection_name), importance)
                        val description = getString(R.string.notif_channel_alert_detection_description)
                        channel.description = description

                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.createNotificationChannel(channel)
                    }

                    val intent = Intent(this, LoadingActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    val alarmIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    // The group summary for this camera's detections, posted under the camera's
                    // fixed hash id so it replaces itself.
                    val groupBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, detectionChannelId)
                        .setContentTitle(getString(R.string.notif_new_detections_title))
                        .setStyle(NotificationCompat.BigTextStyle().setSummaryText(activeCamera.cameraName))
                        .setContentText(activeCamera.cameraName)
                        .setSmallIcon(R.mipmap.ic_notif_service)
                        .setGroup(newDetectionAction + activeCamera.cameraId)
                        .setAutoCancel(true)
                        .setContentIntent(alarmIntent)
                        .setGroupSummary(true)
                    val groupSummary: Notification = groupBuilder.build()
                    val notificationManagerCompat = NotificationManagerCompat.from(this)

                    // The summary is posted first, then the one stored child.
                    notificationManagerCompat.notify(activeCamera.notificationId, groupSummary)
                    newDetectionNotifications[activeCamera]!!.forEach { item ->
                        notificationManagerCompat.notify(
                            item.key, item.value
                        )
                    }
                }

                // The process counts as in the foreground only when its lifecycle is RESUMED. In
                // that case a local broadcast asks the camera service to restart; it reaches only
                // receivers registered in this process. Otherwise the loading screen starts in a
                // new, cleared task.
                TYPE_ACTION_FCM.CAMERA_STREAMING_TO_CAMERA -> {
                    if (ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED) {
                        val intent = Intent()
                        intent.putExtra("eventCameraService", CameraService.CameraEvent.RESTART_CAMERA)
                        intent.action = "broadCastCameraService"
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    } else {
                        val intent = Intent(applicationContext, LoadingActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                }

                // Posts one standalone, ungrouped notification for a camera whose detection
                // stopped. It uses a fresh uptime id, so these notifications do not replace each
                // other.
                TYPE_ACTION_FCM.CAMERA_THREAD_STOP -> {
                    val jsonData = JSONObject(remoteMessage.data["dataJSON"]!!)

                    val intent = Intent(this, LoadingActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    val alarmIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    val nameNotif = getString(R.string.notif_camera_detection_stop_title, jsonData.getString("nameCamera"))

                    val notificationID = SystemClock.uptimeMillis().toInt()
                    // The channel id comes from the app_name string resource, so it depends on the
                    // resolved locale's value.
                    val channelID = getString(R.string.app_name)
                    val notificationBuilder = NotificationCompat.Builder(this, channelID)
                        .setSmallIcon(R.mipmap.ic_notif_service)
                        .setContentTitle(nameNotif)
                        .setContentText(getString(R.string.notif_camera_detection_stop_info))
                        .setAutoCancel(true)
                        .setContentIntent(alarmIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                    val notification = notificationBuilder.build()
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The channel is created before notify is called, as API 26+ requires for
                    // posts on that channel to appear.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val channel = NotificationChannel(channelID, getString(R.string.notif_channel_info_camera_name), importance)
                        val description = getString(R.string.notif_channel_info_camera_description)
                        channel.description = description
                        notificationManager.createNotificationChannel(channel)
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL
                    notificationManager.notify(notificationID, notification)
                }

                // Missing or unrecognized action types do nothing.
                null -> {}
            }
        }
    }

    /**
     * Each call launches on a new CoroutineScope that is not stored, so the work is not tied to
     * the service's lifecycle. The launched coroutine's scope is passed to invoke.
     */
    private fun sendRegistrationTokenToServer(token: String) {
        Logger.tree.log("sendRegistrationTokenToServer()")
        CoroutineScope(Dispatchers.IO).launch {
            RegisterTokenCoroutine(token, this@MyFirebaseMessagingService).invoke(this)
        }
    }

}
