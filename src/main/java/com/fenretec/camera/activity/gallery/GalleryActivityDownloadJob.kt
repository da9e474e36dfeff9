/*
 * Switches to the main dispatcher, then runs GalleryActivitySaveDataToast so its activity calls
 * happen on the UI thread.
 */
package com.fenretec.camera.activity.gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryActivityDownloadJob(private val activity: GalleryActivity) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            GalleryActivitySaveDataToast(activity).show()
        }
    }

}
