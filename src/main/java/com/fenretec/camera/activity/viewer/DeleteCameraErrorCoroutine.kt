package com.fenretec.camera.activity.viewer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fenretec.camera.R
import o5.b_2

suspend fun ViewerCameraSettingsActivity.SettingsFragment.deleteCameraErrorCoroutine() {

    withContext(Dispatchers.Main) {
        val builder = b_2(requireContext())
            .k(requireContext().getString(R.string.delete_camera_title))
        // dialog message, not cancelable
        builder.a.f = requireContext().getString(R.string.delete_camera_confirm_ko)
        builder.a.k = false
        builder.j(requireContext().getString(R.string.dialog_ok), null)
        builder.g()

        progressDialog.p()
        isLoading = false
    }
}
