/*
 * Registers a phone through the repository, stores the saved phone as JSON in private shared
 * preferences, then on the main thread either restarts into the camera screen or shows a
 * confirmation, depending on the chosen type. Each failure shows a snackbar whose error string
 * carries its own code: 8 when the call fails, 9 when the saved phone has no user id, 7 when
 * anything throws.
 */
package app.camera.loading

import android.content.Context
import android.content.Intent
import api.PhoneTypeAdapter
import app.device.showSnackbar
import com.google.gson.GsonBuilder
import com.fenretec.camera.R
import com.fenretec.camera.activity.ChooseActivity
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

suspend fun ChooseActivity.addNewPhone(phone: Phone) {
	try {
		repository().addPhone(phone).let {
			if (it.isSuccess()) {
				// A data value that is not a Phone makes this cast throw, which the catch below
				// turns into error code 7.
				val phoneSaved = it.data as Phone
				if (phoneSaved.idUser.isNotEmpty()) {
					// Persist the registered phone so it is known on the next start
					val json = GsonBuilder()
						.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
						.create()
						.toJson(phoneSaved)
					getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().apply {
						putString("phone", json)
						apply()
					}
					CoroutineScope(Dispatchers.Main).launch {
						when (typeChoose) {
							Type.CAMERA -> {
								Logger.log("CAMERA added")
								Intent(applicationContext, CameraNoViewActivity::class.java).also {
									// Combining these flags makes the camera screen the sole
									// activity of a fresh task, so Back cannot return here.
									it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
									startActivity(it)
									finishAffinity()
								}
							}
							Type.VIEWER -> {
								Logger.log("VIEWER added")
								showMessage(getString(R.string.phone_added_confirm))
							}
							else -> {}
						}
					}
				}
				else {
					val message = getString(R.string.error_add_phone, 9)
					val layout = rootLayout()
					CoroutineScope(Dispatchers.Main).launch {
						layout.showSnackbar(this@addNewPhone, message)
					}
				}
			}
			else {
				val message = getString(R.string.error_add_phone, 8)
				val layout = rootLayout()
				CoroutineScope(Dispatchers.Main).launch {
					layout.showSnackbar(this@addNewPhone, message)
				}
			}
		}
	}
	catch (e: Exception) {
		val message = getString(R.string.error_add_phone, 7)
		val layout = rootLayout()
		CoroutineScope(Dispatchers.Main).launch {
			layout.showSnackbar(this@addNewPhone, message)
		}
	}
}
