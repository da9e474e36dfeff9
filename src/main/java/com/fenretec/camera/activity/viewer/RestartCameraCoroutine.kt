/*
 * Asks the server to restart the fragment's camera. On success a short Snackbar is shown and the
 * progress state reset on the main thread; a failed status or any exception passes the
 * unknown-error string to showMessage.
 */
package com.fenretec.camera.activity.viewer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.material.snackbar.Snackbar
import com.fenretec.camera.R

suspend fun ViewerCameraSettingsActivity.SettingsFragment.restartCameraCoroutine() {
    try {

        // There is no dispatcher switch here, so the request runs in the caller's context; a null
        // camera._id throws into the catch.
        if (cameraApi(this).restartCamera(camera._id!!).isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                Snackbar.make(
                    requireView(),
                    getString(R.string.settings_restart_camera_ok),
                    Snackbar.LENGTH_SHORT
                )
                    .show()
                progressDialog.dismiss()
                isLoading = false
            }
        } else {
            showMessage(getString(R.string.error_unknow))
        }
    }catch (ex:Exception){
        showMessage(getString(R.string.error_unknow))
    }
}
