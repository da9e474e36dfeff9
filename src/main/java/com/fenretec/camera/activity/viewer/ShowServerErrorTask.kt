/*
 * Shows the same code-11 server error text as showFallbackError, through showMessage.
 */
package com.fenretec.camera.activity.viewer

import com.fenretec.camera.R

internal fun ViewerCameraActivity.showServerError() {
    val error = getString(R.string.error_server_code, 11)
    showMessage(error, true)
}
