/*
 * Turns a loading state into navigation. It has the same shape as the onPhoneResult callback, so
 * it can be passed directly as that callback. NO_USER signs out and opens sign-in, and NO_PHONE
 * clears the stored phone and opens the chooser. PHONE_OK opens the viewer list, or for any other
 * phone type updates the stored camera and opens the camera screen. A null state does nothing.
 */
package app.camera.loading

import android.content.Context
import android.content.Intent
import api.PhoneTypeAdapter
import callbacks.GsonFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fenretec.camera.activity.ChooseActivity
import com.fenretec.camera.activity.LoadingActivity
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.activity.signin.SignInActivity
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Type
import app.device.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class LoadingStateHandler(private val activity: LoadingActivity) : (LoadingActivity.State?, Phone?) -> Unit {
    override fun invoke(status: LoadingActivity.State?, phone: Phone?) {
        
        Timber.d("Status Response : %s", status.toString())
        
        when (status) {
            LoadingActivity.State.NO_USER -> {
                DeviceUtils.signOut(false, activity)
                activity.navigateTo(SignInActivity::class.java)
            }

            LoadingActivity.State.NO_PHONE -> {
                // The stored JSON is overwritten with an empty string before navigating.
                // clearSavedPhone is then launched on an IO scope and is not awaited.
                val sharedPref = activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("phone", "")
                editor.apply()

                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    clearSavedPhone(activity)
                }

                activity.navigateTo(ChooseActivity::class.java)
            }

            LoadingActivity.State.PHONE_OK -> {
                // phone must be non-null for PHONE_OK; the checking coroutine only sends that
                // state together with the server copy.
                val intent = if (phone!!.type == Type.VIEWER.value) {
                    Intent(activity.applicationContext, ListCameraActivity::class.java)
                } else {
                    val gson = GsonFactory.create(GsonBuilder(), Phone::class.java)
                    val sharedPreferences = activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                    val jsonPhone = sharedPreferences.getString("phone", "")
                    val savedPhone: Phone? = if (jsonPhone != null) {
                        gson.fromJson(jsonPhone, Phone::class.java)
                    } else null

                    // The stored phone must deserialize as a Camera, or this cast throws. The
                    // server's name then replaces the stored name, and the alarm is switched off.
                    val camera = savedPhone as Camera
                    camera.name = phone.name
                    camera.alarmActive = false

                    val gsonBuilder = GsonBuilder()
                    // The camera is re-serialized with PhoneTypeAdapter registered for Phone and
                    // written back over the stored JSON.
                    gsonBuilder.registerTypeAdapter(Phone::class.java, PhoneTypeAdapter())
                    val parser: Gson = gsonBuilder.create()
                    val objPhone = parser.toJson(camera)

                    val sharedPref = activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    editor.putString("phone", objPhone)
                    editor.apply()

                    Intent(activity.applicationContext, CameraNoViewActivity::class.java)
                }

                // Clearing the task removes this loading screen and everything beneath it, so
                // pressing back does not return here; finish also closes this activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }

            null -> {}
        }
    }
}
