/*
 * Shows a dialog on the main dispatcher that confirms the camera was deleted. The dialog cannot be
 * cancelled, and its OK button is handled by an UpdateClickListener built from this fragment.
 * Afterwards the progress dialog is dismissed and the loading flag is cleared.
 */
package com.fenretec.camera.activity.viewer

import app.signin.UpdateClickListener
import com.fenretec.camera.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.android.material.dialog.MaterialAlertDialogBuilder

suspend fun ViewerCameraSettingsActivity.SettingsFragment.displayConfirmDeleteCamera() {
    withContext(Dispatchers.Main) {
        // The dialog is skipped when the fragment is not visible, but the cleanup below still
        // runs.
        if (isVisible) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().getString(R.string.delete_camera_title))
                .setMessage(
                    requireContext().getString(
                        R.string.delete_camera_confirm_ok,
                        camera.name
                    )
                )
                .setCancelable(false)
                .setPositiveButton(
                    requireContext().getString(
                        R.string.dialog_ok
                    ), UpdateClickListener(this@displayConfirmDeleteCamera)
                )
                .show()
        }
        progressDialog.dismiss()
        isLoading = false
    }
}
