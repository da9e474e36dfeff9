// Sends this phone's new Firebase Messaging token to the server as its tokenCloudMessaging
package registration

import api.CameraApi
import app.device.PreferencesHelper
import com.fenretec.camera.service.MyFirebaseMessagingService
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import org.koin.android.ext.android.get

class RegisterTokenCoroutine(private val token: String, private val service: MyFirebaseMessagingService) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no saved phone there is nothing to update and the token is dropped.
        val phone = PreferencesHelper.getPhone(service) ?: return
        phone.tokenCloudMessaging = token
        try {
            // A phone without _id throws here and ends in the catch below, like a network error.
            val result = service.get<CameraApi>().sendPhoneUpdate(phone._id!!, phone, false)
            // The phone is saved locally only after the server accepts it, so a failed request
            // leaves the stored phone unchanged.
            if (result.isSuccessful) PreferencesHelper.savePhone(service, phone)
        } catch (e: Exception) {
            Logger.log("RegisterToken ERROR - ${e.message}")
        }
    }
}
