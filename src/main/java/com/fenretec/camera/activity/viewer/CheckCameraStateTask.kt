/*
 * Binds the views only when both camera flags are true; otherwise finishes the activity.
 */
package com.fenretec.camera.activity.viewer

internal fun ViewerCameraActivity.checkCameraState() {
    if (camera.statusCamera) {
        if (camera.stateCamera) {
            bindViews()
        } else finish()
    } else finish()
}
