/*
 * Switches to the main dispatcher, then shows GalleryFullScreenUnknownErrorToast, whose
 * error_unknow text matches GalleryFullScreenErrorToast's.
 */
package com.fenretec.camera.activity.gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryFullScreenUnknownDownloadJob(private val activity: GalleryFullScreenActivity) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            GalleryFullScreenUnknownErrorToast(activity).show()
        }
    }

}
