/*
 * Checks at startup that the signed-in account and the stored phone still match the server, and
 * reports a loading state or an error. The session is refreshed first. The returned user is then
 * checked and saved with its tokens, and only after that is the stored phone fetched by id and
 * compared. Each outcome reaches the caller through onPhoneResult or onError, posted to the main
 * thread.
 */
package app.camera.loading

import android.content.Context
import callbacks.GsonFactory
import com.google.gson.GsonBuilder
import com.fenretec.camera.activity.LoadingActivity
import com.fenretec.camera.models.Phone
import app.device.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckUserAndPhoneCoroutine(
    private val activity: LoadingActivity,
    private val onPhoneResult: (LoadingActivity.State?, Phone?) -> Unit,
    private val onError: (Throwable?) -> Unit,
) {

    suspend fun checkUserAndPhone() {
        // Callbacks are launched on this scope so they run on the main thread, whatever dispatcher
        // the caller used.
        val mainScope = CoroutineScope(
            Dispatchers.Main   )

        val user = activity.mAuth.currentUser
        val userId = user?.uid

        val gson = GsonFactory.create(GsonBuilder(), Phone::class.java)
        val sharedPreferences = activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
        val jsonPhone = sharedPreferences.getString("phone", "")
        val phone: Phone? = if (jsonPhone != null) {
            gson.fromJson(jsonPhone, Phone::class.java)
        } else null

        try {
            val prefs = activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
            val tokenRefreshJWT = prefs.getString("tokenRefreshJWT","")

            // A null userId or refresh token makes !! throw, and the catch below passes that
            // exception to onError.
            val response = activity.cameraApi.value.refreshSession(userId!!, tokenRefreshJWT!!)

            if (response.isSuccessful) {
                val userResponse = response.body()
                val serverUser = userResponse?.user
                val savedUser = PreferencesHelper.getUser(activity)

                // A null server user also fails this test, because the nullable equals only
                // matches null to null. A mismatch on either id ends with NO_USER before anything
                // is saved.
                if (!serverUser?.idUserFirebase.equals(userId, false) ||
                    !serverUser?._id.equals(savedUser?._id, false)
                ) {
                    mainScope.launch { onPhoneResult(LoadingActivity.State.NO_USER, null) }
                    return
                }

                PreferencesHelper.saveUser(activity, serverUser)
                PreferencesHelper.saveToken(activity, userResponse?.token)
                PreferencesHelper.saveRefreshToken(activity, userResponse?.refreshToken)

                // Without a stored phone the server is not asked and NO_PHONE is reported.
                if (phone == null) {
                    mainScope.launch { onPhoneResult(LoadingActivity.State.NO_PHONE, null) }
                } else {
                    val phoneResponse = activity.cameraApi.value.getPhoneById(phone._id!!)
                    if (phoneResponse.isSuccessful) {
                        val phoneResult = phoneResponse.body()

                        // The server copy must equal the stored one under Phone's equals. Any
                        // difference is reported as NO_PHONE.
                        if (phoneResult == phone) {
                            mainScope.launch { onPhoneResult(LoadingActivity.State.PHONE_OK, phoneResult) }
                        } else {
                            mainScope.launch { onPhoneResult(LoadingActivity.State.NO_PHONE, null) }
                        }
                    } else {
                        mainScope.launch { onError(null) }
                    }
                }

            } else {
                mainScope.launch {
                    // Only a 401 from the refresh is read as a lost session. Other failed codes go
                    // to onError with no cause.
                    if (response.code() == 401) {
                        onPhoneResult(LoadingActivity.State.NO_USER, null)
                    } else {
                        onError(null)
                    }
                }
            }
        } catch (e: Exception) {
            mainScope.launch { onError(e) }
        }
    }
}
