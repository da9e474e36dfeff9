/*
 * Looks up error_unknow and passes it to displayMessage, the same steps
 * GalleryFullScreenErrorToast takes.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

class GalleryFullScreenUnknownErrorToast(private val activity: GalleryFullScreenActivity) {

    suspend fun show() {
        val msg: String = activity.getString(R.string.error_unknow)
        activity.displayMessage(msg)
    }

}
