// Base of the viewer's screen: the REST service and switching this phone's role
package base

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import api.CameraApi
import app.device.PreferencesHelper
import com.fenretec.camera.R
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.models.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Changes this phone's type on the server, stores the returned phone, then restarts at next in a
 * new task. layout is the overlay shown meanwhile.
 */
fun switchPhoneType(api: CameraApi, type: Type, layout: ConstraintLayout, activity: Activity, next: Class<out Activity>) {
    layout.visibility = View.VISIBLE
    // A stored phone is required. A missing _id is caught below and shown as an error.
    val phone = PreferencesHelper.getPhone(activity)!!
    // Only the local copy changes, so preferences keep the old phone until the server confirms.
    phone.type = type.value
    CoroutineScope(Dispatchers.IO).launch {
        val error = try {
            val result = api.sendPhoneUpdate(phone._id!!, phone, true)
            // A success code with an empty body counts as a failure reported with its status code.
            if (result.isSuccessful && result.body() != null) {
                PreferencesHelper.savePhone(activity, result.body())
                null
            } else activity.getString(R.string.error_server_code, result.code())
        } catch (e: Exception) {
            activity.getString(R.string.error_unknow_message, e.message)
        }
        withContext(Dispatchers.Main) {
            layout.visibility = View.GONE
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            } else {
                activity.startActivity(Intent(activity, next).apply {
                    // NEW_TASK with CLEAR_TASK drops the back stack, and finishAffinity closes the
                    // remaining activities of this task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                activity.finishAffinity()
            }
        }
    }
}

open class BaseActivity : AppCompatActivity() {

    private val cameraApi: CameraApi by inject()

    fun apiService(): CameraApi = cameraApi

    /**
     * Always switches to the camera screen.
     */
    fun showProgress(type: Type, layout: ConstraintLayout, activity: Activity) =
        switchPhoneType(cameraApi, type, layout, activity, CameraNoViewActivity::class.java)
}
