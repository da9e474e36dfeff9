/*
 * Deletes the current camera through the API on the IO dispatcher. A good response leads to the
 * confirmation dialog. A failed response, null data or an exception leads to deleteCameraError.
 * Both run in a separate coroutine.
 */
package com.fenretec.camera.activity.viewer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ViewerCameraSettingsActivity.SettingsFragment.deleteCameraConfirm() {
    withContext(Dispatchers.IO) {
        try {
            // A null camera._id throws here and is treated as a failure.
            val result = cameraApi(this@deleteCameraConfirm).deleteCamera(camera._id!!)
            if (!result.isSuccessful || result.data == null) {
                GlobalScope.launch { deleteCameraError() }
            } else {
                GlobalScope.launch { displayConfirmDeleteCamera() }
            }
        } catch (e: Exception) {
            GlobalScope.launch { deleteCameraError() }
        }
    }
}
