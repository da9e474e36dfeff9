/*
 * Switches to the main dispatcher and runs the gallery save-completion step there, suspending
 * until it finishes.
 */
package com.fenretec.camera.activity.gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GalleryViewDetectionActivity.GalleryActionDownloadCoroutine(

) {
    withContext(Dispatchers.Main) {
        GalleryActionDownloadSaveCoroutine()
    }

}
