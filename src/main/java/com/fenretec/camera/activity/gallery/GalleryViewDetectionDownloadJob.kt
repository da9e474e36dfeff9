/*
 * Switches to the main dispatcher, then shows GalleryViewDetectionErrorToast, which displays
 * error_unknow and exits selection mode.
 */
package com.fenretec.camera.activity.gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryViewDetectionDownloadJob(private val activity: GalleryViewDetectionActivity) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            GalleryViewDetectionErrorToast(activity).show()
        }
    }

}
