/*
 * Reports a failed camera deletion on the main thread: a non-cancelable dialog with a single OK
 * button when the fragment is attached, then always dismisses progressDialog and clears isLoading.
 */
package com.fenretec.camera.activity.viewer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fenretec.camera.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

suspend fun ViewerCameraSettingsActivity.SettingsFragment.deleteCameraError() {

    withContext(Dispatchers.Main) {
        // requireContext throws once the fragment is detached, so the dialog is skipped then while
        // the progress reset below still runs.
        if (isAdded) {
            val builder = MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().getString(R.string.delete_camera_title))
            // dialog message, not cancelable
            builder.setMessage(requireContext().getString(R.string.delete_camera_confirm_ko))
            builder.setCancelable(false)
            builder.setNegativeButton(requireContext().getString(R.string.dialog_ok), null)
            builder.show()
        }

        progressDialog.dismiss()
        isLoading = false
    }
}
