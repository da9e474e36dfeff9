/*
 * On the main thread, shows the unknown-error message, then exits selection mode and refreshes the
 * grid.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun actionDownloadJob(activity: GalleryActivity){
    withContext(Dispatchers.Main){
        activity.displayMessage(activity.getString(R.string.error_unknow))
        activity.exitSelectionMode(updateAdapter = true)
    }
}
