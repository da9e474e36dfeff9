// Base of the viewer's screen: the REST service and switching this phone's role
package base

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import api.CameraApi
import api.PhoneTypeAdapter
import com.fenretec.camera.R
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.Type
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

open class BaseActivity : AppCompatActivity() {

    private val cameraApi: CameraApi by inject()

    fun apiService(): CameraApi = cameraApi

    fun showProgress(type: Type, layout: ConstraintLayout, activity: Activity) {
        layout.visibility = View.VISIBLE
        val prefs = getSharedPreferences("mitchCamera", 0)
        val gson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
        val phone = gson.fromJson(prefs.getString("phone", ""), Phone::class.java)
        phone.type = type.value
        CoroutineScope(Dispatchers.IO).launch {
            val error = try {
                val result = cameraApi.sendPhoneUpdate(phone._id!!, phone, true)
                if (result.isSuccessful && result.body() != null) {
                    prefs.edit().putString("phone", gson.toJson(result.body(), Phone::class.java)).apply()
                    null
                } else getString(R.string.error_server_code, result.code())
            } catch (e: Exception) {
                getString(R.string.error_unknow_message, e.message)
            }
            withContext(Dispatchers.Main) {
                layout.visibility = View.GONE
                if (error != null) {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                } else {
                    activity.startActivity(Intent(activity, CameraNoViewActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    activity.finishAffinity()
                }
            }
        }
    }
}
