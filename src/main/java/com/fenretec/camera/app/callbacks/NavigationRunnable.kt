package com.fenretec.camera.app.callbacks

import com.fenretec.camera.activity.viewer.ListCameraActivity

/**
 * Unchecks the drawer item later when posted. A missing item id is ignored.
 */
class NavigationRunnable(private val activity: ListCameraActivity, private val itemId: Int) : Runnable {
    override fun run() {
        activity.navView.menu.findItem(itemId)?.isChecked = false
    }
}
