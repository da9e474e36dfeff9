/*
 * Lets the user choose one of three alarm sounds and one of eight alarm durations for the Camera
 * passed in the "camera" extra, previews the chosen sound, and passes the activity to
 * ValidateAlarmClickListener for the validate button. Radio clicks write alarmSound and seek bar
 * moves write alarmDuration, so these fields always hold the current choice. Sound preview is
 * coordinated through mediaPlayer, playingSound, handler and stopSoundTask, which are cleared
 * together before any new preview and again in onDestroy. Back and the home icon both end the
 * screen with RESULT_CANCELED.
 */
package com.fenretec.camera.activity.viewer

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import app.device.DeviceUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.fenretec.camera.R
import com.fenretec.camera.databinding.ActivityViewerCameraAlarmSettingsBinding
import com.fenretec.camera.models.Camera
import util.ConnectionTimeoutRunnable
import java.io.IOException

class ViewerCameraAlarmSettingsActivity : AppCompatActivity() {
    companion object {
        /**
         * Delays in milliseconds before stopSoundTask is posted: sounds 1 and 2 use
         * ALARM1_DURATION, sound 3 uses ALARM3_DURATION.
         */
        private const val ALARM1_DURATION = 3000
        private const val ALARM3_DURATION = 6000
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Non-null only while a preview is playing; it is stopped, released and set to null before
     * each new preview.
     */
    var mediaPlayer: MediaPlayer? = null

    lateinit var alarmRadioGroup: RadioGroup
    lateinit var validateButton: MaterialButton
    lateinit var durationSeekBar: AppCompatSeekBar
    lateinit var alarmDurationText: MaterialTextView
    /**
     * Holds 1 to 3 after any radio click; until then it keeps camera.soundAlarm as is, even when
     * that value made the radio group fall back to alarm 1.
     */
    var alarmSound = DEFAULT_INDEX
    /**
     * Duration in seconds, one of 5, 15, 30, 60, 120, 300, 600 or 900 after any seek bar change.
     */
    var alarmDuration = DEFAULT_INDEX

    /**
     * Bound to the main looper, so stopSoundTask runs on the UI thread.
     */
    var handler = Handler(Looper.getMainLooper())
    var stopSoundTask = ConnectionTimeoutRunnable(this)

    /**
     * Sound currently previewed, or -1 when none, so clicking the same radio a second time turns
     * the preview off.
     */
    var playingSound = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityViewerCameraAlarmSettingsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Get Camera object from intent
        val camera = intent.getSerializableExtra("camera") as Camera

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.alarm_camera_title))
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close)
        validateButton = binding.buttonValidateAlarm
        alarmRadioGroup = binding.radioGroupAlarm

        durationSeekBar = binding.seekBarDuration
        alarmDurationText = binding.tvAlarmDuration

        // Display alarm settings from parameter
        alarmSound = camera.soundAlarm
        // Copied before the controls are set, so values the user never touches are kept from the
        // camera.
        alarmDuration = camera.durationAlarm

        // Select the alarm sound
        when (camera.soundAlarm) {
            1 -> alarmRadioGroup.check(R.id.radio_button_alarm_1)
            2 -> alarmRadioGroup.check(R.id.radio_button_alarm_2)
            3 -> alarmRadioGroup.check(R.id.radio_button_alarm_3)
            else -> alarmRadioGroup.check(R.id.radio_button_alarm_1)
        }

        // Select the alarm duration
        when (camera.durationAlarm) {
            // Maps seconds to a seek bar step; any unlisted value leaves the progress untouched,
            // while showDuration still shows the raw value.
            5 -> durationSeekBar.progress = 0
            15 -> durationSeekBar.progress = 1
            30 -> durationSeekBar.progress = 2
            60 -> durationSeekBar.progress = 3
            120 -> durationSeekBar.progress = 4
            300 -> durationSeekBar.progress = 5
            600 -> durationSeekBar.progress = 6
            900 -> durationSeekBar.progress = 7
        }

        // Init the text
        showDuration(camera.durationAlarm)

        // Select the duration
        durationSeekBar.max = 7
        // Attached after the initial progress is set, so the initial selection does not overwrite
        // alarmDuration.
        durationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Inverse of the mapping above; for example, progress 4 gives 120 seconds, which
                // is displayed as 2 minutes.
                val duration = when (progress) {
                    1 -> 15
                    2 -> 30
                    3 -> 60
                    4 -> 120
                    5 -> 300
                    6 -> 600
                    7 -> 900
                    else -> 5
                }
                showDuration(duration)
                alarmDuration = duration
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Validate button
        validateButton.setOnClickListener(ValidateAlarmClickListener(this@ViewerCameraAlarmSettingsActivity))
    }

    /**
     * Sets alarmSound from the clicked radio, then toggles the preview; prepare can throw
     * IOException.
     */
    @Throws(IOException::class)
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            when (view.getId()) {
                R.id.radio_button_alarm_1 -> {
                    this.alarmSound = 1
                }
                R.id.radio_button_alarm_2 -> {
                    this.alarmSound = 2
                }
                R.id.radio_button_alarm_3 -> {
                    this.alarmSound = 3
                }
            }
            // Choose track & play it
            var rawResourceId = R.raw.siren_1
            // Defaults to siren_1 with ALARM1_DURATION, so sound 1 and any unexpected value play
            // the same track.
            var soundResource: Uri = DeviceUtils.rawResourceUri(this, rawResourceId)
            var soundDuration = ALARM1_DURATION
            when (alarmSound) {
                1 -> {
                    rawResourceId = R.raw.siren_1
                    soundResource = DeviceUtils.rawResourceUri(this, rawResourceId)
                }
                2 -> {
                    rawResourceId = R.raw.siren_2
                    soundResource = DeviceUtils.rawResourceUri(this, rawResourceId)
                }
                3 -> {
                    rawResourceId = R.raw.siren_3
                    soundResource = DeviceUtils.rawResourceUri(this, rawResourceId)
                    soundDuration = ALARM3_DURATION
                }
            }

            // On relance le son
            handler.removeCallbacks(stopSoundTask)
            // At most one player exists: the old preview is always stopped before deciding whether
            // to start another.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            // Example: with sound 2 playing, clicking 2 only stops it and resets playingSound to
            // -1, while clicking 3 starts siren_3 and posts stopSoundTask after 6000 ms.
            if (playingSound != alarmSound) {
                playingSound = alarmSound
                val player = MediaPlayer()
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                player.setDataSource(applicationContext, soundResource)
                // prepare is synchronous and blocks the UI thread until the resource is ready.
                player.prepare()
                player.start()
                mediaPlayer = player
                handler.postDelayed(stopSoundTask, soundDuration.toLong())
            } else {
                playingSound = -1
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Nothing modified
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending stopSoundTask so it does not run after the activity is gone.
        handler.removeCallbacks(stopSoundTask)
        // Stop sound
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home icon, shown as a close icon, takes the same cancel path as back; the method
            // returns true for every item.
            onBackPressed()
        }
        return true
    }

    /**
     * Shows values under 60 in seconds, exactly 60 with the singular minute string, and larger
     * values in whole minutes by integer division, for example 300 gives 5.
     */
    fun showDuration(duration: Int) {
        if (duration < 60) {
            alarmDurationText.text =
                getString(R.string.alarm_camera_duration_seconds, duration)
        } else if (duration == 60) {
            alarmDurationText.text =
                getString(R.string.alarm_camera_duration_minute, (duration / 60))
        } else {
            alarmDurationText.text =
                getString(R.string.alarm_camera_duration_minutes, (duration / 60))
        }
    }
}
