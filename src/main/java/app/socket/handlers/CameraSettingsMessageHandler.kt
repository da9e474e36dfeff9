/*
 * Reacts to socket messages for the camera settings screen, which are either an update
 * acknowledgement carrying "response" or a camera presence change carrying "status". On a positive
 * acknowledgement it copies the confirmed value into fragment.camera, taken from default shared
 * preferences or from the fragment's own alarm fields. For most keys it then posts
 * listener.onConnectionTimeout on the main thread after a delay that depends on the key. A
 * rejected update hands the key to fragment.handleUpdateFailure. Status messages flip
 * camera.stateCamera, then either schedule onCameraOffline five seconds later or launch
 * CameraOnlineCoroutine.
 */
package app.socket.handlers

import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.fenretec.camera.activity.viewer.CameraNameUpdatedCoroutine
import com.fenretec.camera.activity.viewer.CameraOnlineCoroutine
import com.fenretec.camera.activity.viewer.MotionDetectionUpdatedCoroutine
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity
import io.socket.emitter.Emitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Holds the settings fragment whose camera model it updates and the listener it notifies once a
 * confirmed update has had time to take effect.
 */
class CameraSettingsMessageHandler(
    private val fragment: ViewerCameraSettingsActivity.SettingsFragment,
    private val listener: ViewerCameraSettingsActivity.SettingsFragment.ConnectionTimeoutListener
) : Emitter.Listener {

    override fun call(vararg data: Any?) {
        // Any JSONException, such as a missing "key", ends handling silently; fields already
        // assigned keep their new values, and if it happens before the post below, no
        // onConnectionTimeout is scheduled.
        try {
            // Cancels the fragment's pending runnable before anything is parsed, so any reply,
            // even one that later fails JSON parsing, stops it from firing.
            if (fragment.handler != null) fragment.handler!!.removeCallbacks(fragment.runnable!!)
            // Only the first socket argument is read; it must be a JSONObject or the cast throws
            // ClassCastException, which the JSONException catch does not handle.
            val objects: JSONObject = data[0] as JSONObject
            Logger.d("onMessage : $objects")
            // A message carrying both "response" and "status" is treated only as an update
            // acknowledgement.
            if(objects.has("response")) {
                if (objects.getBoolean("response")) {
                    Logger.d("UPDATE OK")
                    // timerValue is the delay in milliseconds before listener.onConnectionTimeout
                    // runs; it stays 0 unless the key sets it, and callUpdate is cleared by keys
                    // that need no follow-up.
                    var timerValue = 0L
                    var callUpdate = true

                    // The confirmed value is read back from the default preferences under the same
                    // name as the message key.
                    val preferences = PreferenceManager.getDefaultSharedPreferences(
                        fragment.requireActivity().applicationContext
                    )

                    objects.let {
                        when (it.getString("key")) {
                            "resolution" -> {
                                // Resolution is stored as a string and parsed to Int; if absent,
                                // "3" is used, so camera.resolution becomes 3. Its follow-up waits
                                // 4500 ms, the longest delay here.
                                fragment.camera.resolution = preferences.getString(objects.getString("key"), "3")!!.toInt()
                                timerValue = 4500L
                            }
                            "sensitivity" -> {
                                fragment.camera.sensitivity = preferences.getString(objects.getString("key"), "1")!!.toInt()
                            }
                            // alarm settings are applied without the delayed refresh
                            "durationAlarm" -> {
                                // Alarm duration and sound come from the fragment's own fields
                                // rather than from preferences.
                                fragment.camera.durationAlarm = fragment.durationAlarm
                                callUpdate = false
                            }
                            "soundAlarm" -> {
                                fragment.camera.soundAlarm = fragment.soundAlarm
                                callUpdate = false
                            }
                            "volume" -> {
                                // Volume is stored as an Int, defaulting to 3.
                                fragment.camera.volume = preferences.getInt(objects.getString("key"), 3)
                            }
                            "alarm" -> {
                                fragment.camera.alarm = preferences.getBoolean(objects.getString("key"), false)
                            }
                            "motion_detection" -> {
                                fragment.camera.detectionMotion = preferences.getBoolean(objects.getString("key"), false)
                                // The field is assigned before the coroutine is launched on the
                                // main thread, so the coroutine sees the new value.
                                CoroutineScope(Dispatchers.Main).launch(
                                    block = MotionDetectionUpdatedCoroutine(fragment)
                                )
                            }
                            "name_camera" -> {
                                // The name is not copied here; the coroutine receives the
                                // preferences and the raw message to apply it, and with no delay
                                // set the follow-up is posted at once.
                                CoroutineScope(Dispatchers.Main).launch(
                                    block = CameraNameUpdatedCoroutine(preferences, objects, fragment)
                                )
                            }
                            "status_camera" -> {
                                fragment.camera.statusCamera = preferences.getBoolean(objects.getString("key"), false)
                                // Camera status gets a 500 ms delay before the follow-up.
                                timerValue = 500L
                                callUpdate = true
                            }
                            else -> {}
                        }
                    }
                    // Unrecognised keys keep the defaults, so they still trigger
                    // onConnectionTimeout with zero delay; only durationAlarm and soundAlarm skip
                    // it.
                    if(callUpdate) {
                        // Posting on the main looper keeps the listener call on the UI thread,
                        // whichever thread delivered the socket event.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable { listener.onConnectionTimeout() }, timerValue)
                    }
                } else {
                    Logger.d("UPDATE KO")
                    // On a rejected update only the key is passed to the fragment, and nothing on
                    // camera changes.
                    fragment.handleUpdateFailure(objects.getString("key"))
                }
            } else if(objects.has("status")) {
                // Status values other than DISCONNECT and CONNECT are ignored.
                when(objects.getString("status")) {
                    "DISCONNECT" -> {
                        Logger.d("CAMERA OFFLINE")
                        fragment.camera.stateCamera = false

                        // A fresh single-thread scheduler runs onCameraOffline once after 5
                        // seconds. shutdown() refuses new tasks, but under the default policy it
                        // still runs the one already scheduled, and then the thread ends.
                        // onCameraOffline therefore runs on that thread, not the main thread.
                        val executor = Executors.newSingleThreadScheduledExecutor()
                        executor.schedule(Runnable { fragment.onCameraOffline() }, 5, TimeUnit.SECONDS)
                        executor.shutdown()
                    }
                    "CONNECT" -> {
                        Logger.d("CAMERA ONLINE")
                        // stateCamera is set before CameraOnlineCoroutine is launched on the main
                        // thread.
                        fragment.camera.stateCamera = true
                        CoroutineScope(Dispatchers.Main).launch(
                            block = CameraOnlineCoroutine(fragment)
                        )
                    }
                }
            }
        } catch (e: JSONException) {
        }
    }
}
