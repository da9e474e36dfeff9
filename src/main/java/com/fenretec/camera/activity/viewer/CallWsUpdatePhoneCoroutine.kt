/*
 * Sends an updated phone record to the camera API and reports the result through the optional
 * settings callback on the main dispatcher. It counts as success only if the HTTP call succeeded
 * and the returned phone equals the one sent. A mismatch, a server error code or any thrown
 * exception goes to onError with a message.
 */
package com.fenretec.camera.activity.viewer

import app.camera.CameraStreamSession
import com.fenretec.camera.R
import com.fenretec.camera.models.Phone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ViewerCameraSettingsActivity.SettingsFragment.callWsUpdatePhone(
    phone: Phone,
    active: Boolean,
    settingsCallback: CameraStreamSession.SettingsCallback?
) {
    try {
        // A null phone._id throws here, and the catch below reports it as an error.
        val result = cameraApi(this).updatePhone(phone._id!!, phone, active)
        if(result.isSuccessful) {
            if(result.data == phone) {
                CoroutineScope(Dispatchers.Main).launch {
                    settingsCallback?.onSuccess()
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    settingsCallback?.onError(getString(R.string.error_unknow))
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                settingsCallback?.onError(getString(R.string.error_server_code, result.response.code))
            }
        }
    } catch (e: Exception) {
        CoroutineScope(Dispatchers.Main).launch {
            settingsCallback?.onError(getString(R.string.error_unknow_message, e.message))
        }
    }
}
