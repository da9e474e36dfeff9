/*
 * Reads the save_data_ok string, passes it to displayMessage, then calls exitSelectionMode with
 * true, in that order.
 */
package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

class GalleryActivitySaveDataToast(private val activity: GalleryActivity) {

    suspend fun show() {
        val msg: String = activity.getString(R.string.save_data_ok)
        activity.displayMessage(msg)
        activity.exitSelectionMode(true)
    }

}
