/*
 * Displays the error_unknow string through displayMessage, then calls exitSelectionMode with true
 * on the detection activity.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

class GalleryViewDetectionErrorToast(private val activity: GalleryViewDetectionActivity) {

    suspend fun show() {
        val msg: String = activity.getString(R.string.error_unknow)
        activity.displayMessage(msg)
        activity.exitSelectionMode(true)
    }

}
