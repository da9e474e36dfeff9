/*
 * Shows the save-success message on the gallery activity, then leaves selection mode by calling
 * exitSelectionMode with true.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

internal suspend fun GalleryViewDetectionActivity.GalleryActionDownloadSaveCoroutine(

) {
    this@GalleryActionDownloadSaveCoroutine.displayMessage(

        this@GalleryActionDownloadSaveCoroutine.getString(R.string.save_data_ok)

    )

    exitSelectionMode(true)
}
