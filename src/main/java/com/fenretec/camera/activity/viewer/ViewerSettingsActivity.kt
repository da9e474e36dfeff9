package com.fenretec.camera.activity.viewer

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.callbacks.ScreenCallbacks
import app.device.PreferencesHelper
import com.fenretec.camera.R
import com.fenretec.camera.activity.signin.SignInActivity
import com.fenretec.camera.models.Viewer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs on the main thread because it builds a dialog. The dialog can't be dismissed with back or
 * an outside tap. OK opens sign-in in a new task that replaces the current one, and finishAffinity
 * closes the remaining activities, so back can't return here.
 */
suspend fun DisplayDeleteContinuation(title: String, message: String, fragment: ViewerSettingsActivity.SettingsFragment) =
    withContext(Dispatchers.Main) {
        MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(fragment.getString(R.string.dialog_ok)) { _, _ ->
                fragment.startActivity(Intent(fragment.requireContext(), SignInActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                fragment.requireActivity().finishAffinity()
            }.show()
    }

/**
 * Switches to the main thread to show the dialog. OK only dismisses it and navigates nowhere.
 */
suspend fun displayDeleteDialog(title: String, message: String, fragment: ViewerSettingsActivity.SettingsFragment) =
    withContext(Dispatchers.Main) {
        MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(fragment.getString(R.string.dialog_ok), null).show()
    }

class ViewerSettingsActivity : SettingsHostActivity(R.string.menu_settings, { SettingsFragment() }) {

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.viewer_settings, rootKey)
            val viewer = readViewer()
            // Each key must name a SwitchPreferenceCompat in viewer_settings, or the `!!` throws.
            // saveViewer maps the same three keys back to Viewer fields.
            mapOf("notification" to viewer.notification, "pip" to viewer.pip, "sound" to viewer.sound).forEach { (key, value) ->
                findPreference<SwitchPreferenceCompat>(key)!!.apply {
                    isChecked = value
                    // Returning true lets the switch take the new value after it is stored.
                    setOnPreferenceChangeListener { _, newValue -> saveViewer(key, newValue as Boolean); true }
                }
            }
            // The click handling for deleting the viewer lives in ScreenCallbacks, which receives
            // this fragment.
            findPreference<Preference>("delete_viewer")!!.onPreferenceClickListener = ScreenCallbacks(this)
            findPreference<Preference>("delete_account")!!.setOnPreferenceClickListener {
                MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.delete_account_title)
                    .setMessage(R.string.delete_account_confirm).setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes) { _, _ -> GlobalScope.launch { deleteAccountCoroutine() } }
                    .setNegativeButton(R.string.dialog_no, null).show()
                // Returning true marks the click as handled.
                true
            }
        }

        /**
         * Throws ClassCastException if the stored phone is not a Viewer.
         */
        private fun readViewer(): Viewer = PreferencesHelper.getPhone(requireContext()) as Viewer

        private fun saveViewer(key: String, value: Boolean) {
            // Re-reads the stored viewer on every change, so earlier switch changes saved in this
            // session are kept.
            val viewer = readViewer()
            // Any key other than notification or pip updates sound.
            when (key) {
                "notification" -> viewer.notification = value
                "pip" -> viewer.pip = value
                else -> viewer.sound = value
            }
            // Stored locally before the server update starts. The local value stays whatever the
            // remote call does.
            PreferencesHelper.savePhone(requireContext(), viewer)
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    cameraApi(this@SettingsFragment).updatePhone(viewer._id!!, viewer, false)
                } catch (e: Exception) {
                }
            }
        }
    }
}
