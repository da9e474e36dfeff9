// Sends this phone's new Firebase Messaging token to the server as its tokenCloudMessaging
package registration

import api.CameraApi
import api.PhoneTypeAdapter
import com.fenretec.camera.models.Phone
import com.fenretec.camera.service.MyFirebaseMessagingService
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import org.koin.android.ext.android.get

class RegisterTokenCoroutine(private val token: String, private val service: MyFirebaseMessagingService) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = service.getSharedPreferences("mitchCamera", 0)
        val gson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
        val phone = gson.fromJson(prefs.getString("phone", ""), Phone::class.java) ?: return
        phone.tokenCloudMessaging = token
        try {
            val result = service.get<CameraApi>().sendPhoneUpdate(phone._id!!, phone, false)
            if (result.isSuccessful) prefs.edit().putString("phone", gson.toJson(phone)).apply()
        } catch (e: Exception) {
            Logger.log("RegisterToken ERROR - ${e.message}")
        }
    }
}
