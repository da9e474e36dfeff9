/*
 * Removes the stored viewer through deleteViewer, following the same IO-dispatched path as the
 * account deletion but keyed by _id and without signing out. The viewer is parsed from the "phone"
 * JSON in the "mitchCamera" preferences with PhoneTypeAdapter. A successful response with a body
 * sends the ok strings to DisplayDeleteContinuation in a GlobalScope coroutine; every other
 * outcome, exceptions included, reaches displayDeleteDialog with the ko message.
 */
package com.fenretec.camera.activity.viewer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenretec.camera.R
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Viewer
import com.google.gson.GsonBuilder
import api.PhoneTypeAdapter

suspend fun ViewerSettingsActivity.SettingsFragment.deleteViewerCoroutine() {

    withContext(Dispatchers.IO) {
        try {

            val phone : Viewer = requireContext().getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)!!.let { it ->
                val gson = GsonBuilder()
                    .registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                    .create()
                gson.fromJson(it.getString("phone",""), Phone::class.java) as Viewer?
            }!!

            // A null _id throws here and, like a null parse result, ends in the catch block's ko
            // dialog.
            cameraApi(this@deleteViewerCoroutine).deleteViewer(phone._id!!).let {
                // A successful status with a null body still counts as a failure.
                if(it.isSuccessful && it.body() != null) {
                    val title = requireContext().getString(R.string.delete_viewer_title)
                    val message = requireContext().getString(R.string.delete_viewer_confirm_ok)
                    GlobalScope.launch {
                        DisplayDeleteContinuation(
                            title
                            ,message
                            ,this@deleteViewerCoroutine
                        )
                    }
                }else{
                    displayDeleteDialog(
                        requireContext().getString(R.string.delete_viewer_title)
                        , requireContext().getString(R.string.delete_viewer_confirm_ko)
                        , this@deleteViewerCoroutine
                    )
                }
            }
        }catch (ex:Exception) {
            displayDeleteDialog(
                requireContext().getString(R.string.delete_viewer_title)
                , requireContext().getString(R.string.delete_viewer_confirm_ko)
                , this@deleteViewerCoroutine
            )
        }
    }
}
