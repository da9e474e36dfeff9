// Sends the camera phone's changed state to the server; the callback runs on the main thread
package settings

import android.content.Context
import api.CameraApi
import com.fenretec.camera.R
import com.fenretec.camera.models.Camera
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

object PhoneSettings {

    interface SettingsCallback {
        fun onSuccess()
        fun onError(error: String)
    }

    /**
     * This succeeds only if the server sends back a camera equal to the one sent. A non-2xx code
     * or a different body is an error.
     */
    suspend fun updatePhone(context: Context, camera: Camera, force: Boolean, callback: SettingsCallback) {
        val error = try {
            // A null _id throws here and reaches onError like any other failure.
            val result = GlobalContext.get().get<CameraApi>().sendPhoneUpdate(camera._id!!, camera, force)
            if (!result.isSuccessful) context.getString(R.string.error_server_code, result.code())
            else if (result.body() == camera) null else context.getString(R.string.error_unknow)
        } catch (e: Exception) {
            context.getString(R.string.error_unknow_message, e.message)
        }
        // The callback always runs on the main thread, whatever dispatcher called this.
        withContext(Dispatchers.Main) {
            if (error == null) callback.onSuccess() else callback.onError(error)
        }
    }
}
