/*
 * Fetches a camera by id, stores it on the activity, then switches to the main dispatcher to check
 * its state or show an error.
 */
package com.fenretec.camera.activity.viewer

import com.fenretec.camera.models.Camera
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewerCameraActivity.loadCamera(id: String) {
    try {
        val result = lazyDelegate.value!!.fetchCamera(id)

        // An unsuccessful response or a null body shows the server error and leaves camera
        // unchanged.
        if (!result.isSuccessful || result.body() == null) {
            withContext(Dispatchers.Main) { showServerError() }
            return
        }

        camera = result.body() as Camera
        withContext(Dispatchers.Main) { checkCameraState() }

    } catch (e: Exception) {
        // Any exception, including one from the non-null assertion on lazyDelegate, shows the
        // fallback error instead.
        withContext(Dispatchers.Main) { showFallbackError() }
    }
}
