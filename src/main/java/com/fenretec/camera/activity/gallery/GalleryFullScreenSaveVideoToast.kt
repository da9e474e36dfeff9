/*
 * Looks up the save_video_ok string and passes it to the full-screen activity's displayMessage,
 * nothing else.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

class GalleryFullScreenSaveVideoToast(private val activity: GalleryFullScreenActivity) {

    suspend fun show() {
        val msg: String = activity.getString(R.string.save_video_ok)
        activity.displayMessage(msg)
    }

}
