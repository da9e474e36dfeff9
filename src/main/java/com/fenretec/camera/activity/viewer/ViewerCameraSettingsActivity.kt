package com.fenretec.camera.activity.viewer

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import api.CameraApi
import app.callbacks.ActivityCallbacks
import app.callbacks.ScreenCallbacks
import app.camera.CameraStreamSession
import app.socket.handlers.CameraSettingsMessageHandler
import app.socket.handlers.IdConnectErrorHandler
import com.fenretec.camera.R
import com.fenretec.camera.models.Camera
import com.google.android.material.snackbar.Snackbar
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.get

/**
 * Resolves the CameraApi from Koin for code that only holds a Fragment.
 */
fun cameraApi(fragment: Fragment): CameraApi = fragment.get()

open class SettingsHostActivity(private val titleId: Int, private val fragment: () -> Fragment) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(titleId)
        // The fragment is created only on first launch. After recreation the FragmentManager
        // restores the existing one, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

class ViewerCameraSettingsActivity : SettingsHostActivity(R.string.title_activity_camera_settings, { SettingsFragment() }) {

    // Each change is emitted to the camera over the socket and held behind a dialog until an
    // answer arrives or TIMEOUT_MS passes. On timeout, the widgets are reset from camera.
    class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

        interface ConnectionTimeoutListener {
            fun onConnectionTimeout()
        }

        lateinit var camera: Camera
        lateinit var progressDialog: ProgressDialog
        var socket: Socket? = null
        var handler: Handler? = null
        var runnable: Runnable? = null
        var durationAlarm = 0
        var soundAlarm = 0
        var isLoading = false

        private val saveCallback = object : CameraStreamSession.SettingsCallback {
            override fun onSuccess() = showMessage(getString(R.string.settings_update_ok))
            override fun onError(message: String) = showMessage(message)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            camera = requireActivity().intent.getSerializableExtra("camera") as Camera
            soundAlarm = camera.soundAlarm
            durationAlarm = camera.durationAlarm
            (requireActivity() as AppCompatActivity).supportActionBar?.subtitle = camera.name
            // The preferences are seeded from camera before setPreferencesFromResource, so the
            // inflated widgets show this camera's values rather than values left by another
            // camera.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString("name_camera", camera.name).putString("resolution", camera.resolution.toString())
                .putString("sensitivity", camera.sensitivity.toString()).putInt("volume", camera.volume)
                .putBoolean("alarm", camera.alarm).putBoolean("motion_detection", camera.detectionMotion)
                .putBoolean("status_camera", camera.statusCamera).commit()
            setPreferencesFromResource(R.xml.viewer_camera_settings, rootKey)
            // Every key in KEYS must exist in R.xml.viewer_camera_settings, or the !! throws.
            KEYS.forEach { findPreference<Preference>(it)!!.onPreferenceChangeListener = this }
            findPreference<Preference>("sensitivity")!!.isEnabled = camera.detectionMotion
            findPreference<Preference>("info")!!.onPreferenceClickListener = ActivityCallbacks(this)
            findPreference<Preference>("delete_camera")!!.onPreferenceClickListener = ScreenCallbacks(this)
            findPreference<Preference>("alarm_sound")!!.setOnPreferenceClickListener {
                startActivityForResult(Intent(requireContext(), ViewerCameraAlarmSettingsActivity::class.java)
                    .putExtra("camera", camera), REQUEST_ALARM)
                true
            }
            findPreference<Preference>("restart_camera")!!.setOnPreferenceClickListener {
                startLoading()
                GlobalScope.launch(Dispatchers.IO) { restartCameraCoroutine() }
                true
            }
            progressDialog = ProgressDialog(requireContext()).apply {
                setMessage(getString(R.string.settings_update_in_progress))
                setCancelable(false)
            }
            socket = IO.socket(getString(R.string.url_api))
            // Handlers are attached before connect so early events are not missed.
            socket!!.on("id", IdConnectErrorHandler(this))
            socket!!.on("message", CameraSettingsMessageHandler(this, object : ConnectionTimeoutListener {
                override fun onConnectionTimeout() {
                    // When the socket times out, the settings are saved through callWsUpdatePhone
                    // instead.
                    GlobalScope.launch(Dispatchers.IO) { callWsUpdatePhone(camera, true, saveCallback) }
                }
            }))
            socket!!.connect()
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            // Returning false keeps the old value while an earlier update is still pending.
            // Returning true shows the new value at once; restorePreferences undoes it if the
            // timeout fires.
            if (isLoading) return false
            sendToCamera(preference.key, newValue)
            startLoading()
            handler = Handler(Looper.getMainLooper())
            runnable = Runnable {
                restorePreferences()
                showMessage(getString(R.string.settings_update_timeout))
            }
            // The timeout fires after 10 s. Only the latest runnable is kept, for removal in
            // onDestroy.
            handler!!.postDelayed(runnable!!, TIMEOUT_MS)
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Other requests, cancellations and results without data are ignored.
            if (requestCode != REQUEST_ALARM || resultCode != Activity.RESULT_OK || data == null) return
            soundAlarm = data.getIntExtra("alarmSound", soundAlarm)
            durationAlarm = data.getIntExtra("alarmDuration", durationAlarm)
            sendToCamera("soundAlarm", soundAlarm)
            sendToCamera("durationAlarm", durationAlarm)
            // camera is updated before the save so callWsUpdatePhone sends the new alarm values.
            camera.soundAlarm = soundAlarm
            camera.durationAlarm = durationAlarm
            startLoading()
            GlobalScope.launch(Dispatchers.IO) { callWsUpdatePhone(camera, true, saveCallback) }
        }

        private fun sendToCamera(key: String, value: Any?) {
            // The room name is the camera id plus "_settings", so id "abc" gives "abc_settings".
            socket?.emit("messageToCamera", JSONObject().put("nameRoomSettings", camera._id + "_settings")
                .put("key", key).put("infoUpdate", value))
        }

        private fun startLoading() {
            isLoading = true
            progressDialog.show()
        }

        /**
         * Resets the widgets to the values in camera. Setting values from code does not call
         * onPreferenceChange, so no new update is sent.
         */
        private fun restorePreferences() {
            findPreference<EditTextPreference>("name_camera")!!.text = camera.name
            findPreference<ListPreference>("resolution")!!.value = camera.resolution.toString()
            findPreference<ListPreference>("sensitivity")!!.value = camera.sensitivity.toString()
            findPreference<SeekBarPreference>("volume")!!.value = camera.volume
            findPreference<SwitchPreferenceCompat>("alarm")!!.isChecked = camera.alarm
            findPreference<SwitchPreferenceCompat>("motion_detection")!!.isChecked = camera.detectionMotion
            findPreference<SwitchPreferenceCompat>("status_camera")!!.isChecked = camera.statusCamera
        }

        /**
         * Can be called from any thread. It always ends the loading state, even when no view is
         * left for the Snackbar.
         */
        fun showMessage(message: String) {
            activity?.runOnUiThread {
                progressDialog.dismiss()
                isLoading = false
                view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
            }
        }

        fun handleUpdateFailure(key: String) {
            // Restores the widgets before the message, so the UI matches camera when loading ends.
            activity?.runOnUiThread {
                restorePreferences()
                showMessage(getString(R.string.settings_update_ko, key))
            }
        }

        fun onCameraOffline() {
            // Guarded with isAdded because getString needs the fragment attached to a context.
            if (isAdded) showMessage(getString(R.string.camera_not_online))
        }

        override fun onDestroy() {
            // The pending timeout is removed so it cannot reset preferences after destroy. off()
            // drops every socket listener.
            runnable?.let { handler?.removeCallbacks(it) }
            socket?.disconnect()
            socket?.off()
            super.onDestroy()
        }

        companion object {
            private const val REQUEST_ALARM = 1
            private const val TIMEOUT_MS = 10000L
            private val KEYS = listOf("name_camera", "resolution", "sensitivity", "volume", "alarm", "motion_detection", "status_camera")
        }
    }
}
