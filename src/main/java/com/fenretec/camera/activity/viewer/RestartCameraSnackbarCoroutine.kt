/*
 * A suspend callback that, when invoked, shows a short Snackbar anchored to the activity's empty
 * view with the text saying the camera restart succeeded.
 */
package com.fenretec.camera.activity.viewer

import com.google.android.material.snackbar.Snackbar
import com.fenretec.camera.R
import kotlinx.coroutines.CoroutineScope

class RestartCameraSnackbarCoroutine(
    private val activity: ListCameraActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val snackbar =
            Snackbar.make(activity.mEmptyView, activity.getString(R.string.settings_restart_camera_ok), Snackbar.LENGTH_SHORT)
        snackbar.show()
    }
}
