// Session, user and phone kept in the "mitchCamera" preferences
package app.device

import android.content.Context
import android.content.SharedPreferences
import callbacks.GsonFactory
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.User
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object PreferencesHelper {
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)

    /**
     * apply() writes asynchronously. A null token removes the key.
     */
    fun saveToken(context: Context, token: String?) = prefs(context).edit().putString("tokenJWT", token).apply()

    fun saveRefreshToken(context: Context, refreshToken: String?) = prefs(context).edit().putString("tokenRefreshJWT", refreshToken).apply()

    /**
     * Phone is read and written with the GsonFactory instance, so both directions must go through
     * phoneGson().
     */
    private fun phoneGson(): Gson = GsonFactory.create(GsonBuilder(), Phone::class.java)

    /**
     * A missing or empty string parses to null, so after clearPhone this returns no phone.
     */
    fun getPhone(context: Context): Phone? = phoneGson().fromJson(prefs(context).getString("phone", ""), Phone::class.java)

    fun savePhone(context: Context, phone: Phone?) = prefs(context).edit().putString("phone", phoneGson().toJson(phone, Phone::class.java)).apply()

    fun clearPhone(context: Context) = prefs(context).edit().putString("phone", "").apply()

    fun getUser(context: Context): User? = Gson().fromJson(prefs(context).getString("user", ""), User::class.java)

    /**
     * A null user is stored as "null", which getUser reads back as null.
     */
    fun saveUser(context: Context, user: User?) = prefs(context).edit().putString("user", Gson().toJson(user)).apply()
}
