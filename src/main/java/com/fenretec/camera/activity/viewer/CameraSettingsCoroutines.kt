package com.fenretec.camera.activity.viewer

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.fenretec.camera.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * The "key" in data names the preference that changed. Its stored value replaces camera.name, or
 * the old name is kept when the value is absent. The result is then shown as the action bar
 * subtitle.
 */
class CameraNameUpdatedCoroutine(
    private val preferences: SharedPreferences,
    private val data: JSONObject,
    private val fragment: ViewerCameraSettingsActivity.SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.camera.name = preferences.getString(data.getString("key"), fragment.camera.name)!!
        (fragment.activity as? AppCompatActivity)?.supportActionBar?.subtitle = fragment.camera.name
    }
}

class CameraOnlineCoroutine(private val fragment: ViewerCameraSettingsActivity.SettingsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // view is null once the fragment's view is gone; then no Snackbar is shown.
        fragment.view?.let { Snackbar.make(it, fragment.getString(R.string.settings_camera_online), Snackbar.LENGTH_SHORT).show() }
    }
}

class MotionDetectionUpdatedCoroutine(private val fragment: ViewerCameraSettingsActivity.SettingsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Sensitivity can only be edited while motion detection is on, the same rule applied in
        // onCreatePreferences.
        fragment.findPreference<Preference>("sensitivity")?.isEnabled = fragment.camera.detectionMotion
    }
}
