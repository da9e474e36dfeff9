/*
 * Plays a looping siren at full media volume for a requested number of seconds while running as a
 * foreground service, then stops itself. onCreate posts the ongoing notification and enters the
 * foreground. Each onStartCommand reads the duration and sound from the intent extras, raises
 * STREAM_MUSIC to its maximum, replaces any playing MediaPlayer and schedules stopSelf on the main
 * looper. onDestroy restores the volume captured on the first start and releases the player.
 * Because savedVolume is captured only once per instance, later starts do not overwrite the
 * original level with the raised one.
 */
package com.fenretec.camera.service.camera

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import app.device.DeviceUtils
import logging.Logger

import com.fenretec.camera.R
import com.fenretec.camera.activity.camera.CameraNoViewActivity

class AlarmCameraService : Service() {

    var mediaPlayer: MediaPlayer? = null
    var audioManager: AudioManager? = null
    var NOTIF_ID = 54583
    // Media volume to restore on destroy; stays at the sentinel until an alarm starts
    var savedVolume = INITIALIZE_STREAM_VOLUME
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val message = getString(R.string.alarm_camera_running)
        val notifManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.app_name)
        val builder: NotificationCompat.Builder
        // Notification channels exist only from API 26; on older versions the channel id given to
        // the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                channelId, getString(R.string.notif_channel_service_name), importance
            )
            channel.description = getString(R.string.notif_channel_service_description)
            notifManager.createNotificationChannel(channel)
        }
        builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.mipmap.ic_notif_service)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(message)
        builder.priority = Notification.PRIORITY_HIGH
        builder.setContentIntent(CameraNoViewActivity.createPendingIntent(this))
        val notification = builder.build()
        startForeground(NOTIF_ID, notification)
    }

    override fun onDestroy() {
        // A value of -1 means no alarm ever started, so the volume is left alone; this happens,
        // for example, when a start had no extras.
        if (savedVolume != INITIALIZE_STREAM_VOLUME) {
            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        }
        mediaPlayer?.stop()
        mediaPlayer?.release()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or missing extras stops the service before any volume or player change.
        if (intent == null || intent.extras == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Seconds are converted to milliseconds, so durationAlarm 30 gives 30000. A missing key
        // reads as 0, which posts the stop with no delay.
        val delayTime = intent.extras!!.getInt("durationAlarm") * 1000
        val sound = intent.extras!!.getInt("soundAlarm")
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (savedVolume == INITIALIZE_STREAM_VOLUME) savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        var ret = true
        // siren_1 is the default for any soundAlarm outside 1..3, including 0 when the key is
        // absent.
        var alarmSound: Uri? = DeviceUtils.rawResourceUri(this, R.raw.siren_1)
        when (sound) {
            1 -> {
                alarmSound = DeviceUtils.rawResourceUri(this, R.raw.siren_1)
            }

            2 -> {
                alarmSound = DeviceUtils.rawResourceUri(this, R.raw.siren_2)
            }

            3 -> {
                alarmSound = DeviceUtils.rawResourceUri(this, R.raw.siren_3)
            }
        }
        try {
            audioManager!!.setStreamVolume(
                AudioManager.STREAM_MUSIC, audioManager!!.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC
                ), 0
            )
            // Releasing the previous player first means a repeated start replaces the running
            // siren instead of playing a second one over it.
            mediaPlayer?.release()
            val mp = MediaPlayer()
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
            mp.setAudioAttributes(audioAttributes)
            mp.setDataSource(applicationContext, alarmSound!!)
            mp.isLooping = true
            // prepare is synchronous, so a bad source fails here or in setDataSource and lands in
            // the catch, which stops the service.
            mp.prepare()
            mp.start()
            mediaPlayer = mp
        } catch (e: Exception) {
            ret = false
            Logger.log("Alarm not played: %s", e.message)
        }
        if (ret) {
            // The delayed stopSelf leads to onDestroy, which restores the saved volume and
            // releases the player.
            Handler(Looper.getMainLooper()).postDelayed({ stopSelf() }, delayTime.toLong())
            return START_NOT_STICKY
        } else {
            stopSelf()
            return START_NOT_STICKY
        }
    }

    companion object {
        const val IDLE_STATE = 0
        private const val INITIALIZE_STREAM_VOLUME = -1
    }
}
