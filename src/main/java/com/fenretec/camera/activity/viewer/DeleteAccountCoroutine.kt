/*
 * Deletes the signed-in account from the settings fragment on the IO dispatcher. It rebuilds the
 * stored user from the "phone" JSON in the "mitchCamera" preferences and sends its idUser to
 * deleteAccount. On success it calls DeviceUtils.signOut, then hands the ok title and message to
 * DisplayDeleteContinuation in a separate coroutine. A failed response, a null body or any
 * exception along the way all end in displayDeleteDialog with the ko message.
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
import app.device.DeviceUtils

suspend fun ViewerSettingsActivity.SettingsFragment.deleteAccountCoroutine() {

    withContext(Dispatchers.IO) {
        try {

            // A missing key yields an empty string, which Gson parses to null, so the trailing !!
            // throws and the catch below shows the ko dialog; a stored Phone that is not a Viewer
            // fails the cast the same way.
            val phone : Viewer = requireContext().getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)!!.let { it ->
                val gson = GsonBuilder()
                    .registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                    .create()
                gson.fromJson(it.getString("phone",""), Phone::class.java) as Viewer?
            }!!

            cameraApi(this@deleteAccountCoroutine).deleteAccount(phone.idUser).let {
                if(it.isSuccessful && it.body() != null) {
                    DeviceUtils.signOut(true, requireContext())
                    val title = requireContext().getString(R.string.delete_account_title)
                    val message = requireContext().getString(R.string.delete_account_confirm_ok)
                    // This coroutine is not tied to the fragment's lifecycle and, with no
                    // dispatcher given, runs on Dispatchers.Default.
                    GlobalScope.launch {
                        DisplayDeleteContinuation(
                            title,
                            message,
                            this@deleteAccountCoroutine
                        )
                    }
                }else{
                    displayDeleteDialog(
                        requireContext().getString(R.string.delete_account_title),
                        requireContext().getString(R.string.delete_account_confirm_ko),
                        this@deleteAccountCoroutine

                    )
                }
            }
        }catch (ex:Exception) {
            displayDeleteDialog(
                requireContext().getString(R.string.delete_account_title)
                , requireContext().getString(R.string.delete_account_confirm_ko)
                ,this@deleteAccountCoroutine
            )
        }
    }
}
