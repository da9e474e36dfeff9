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

    fun saveToken(context: Context, token: String?) = prefs(context).edit().putString("tokenJWT", token).apply()

    fun saveRefreshToken(context: Context, refreshToken: String?) = prefs(context).edit().putString("tokenRefreshJWT", refreshToken).apply()

    fun getPhone(context: Context): Phone? =
        GsonFactory.create(GsonBuilder(), Phone::class.java).fromJson(prefs(context).getString("phone", ""), Phone::class.java)

    fun clearPhone(context: Context) = prefs(context).edit().putString("phone", "").apply()

    fun getUser(context: Context): User? = Gson().fromJson(prefs(context).getString("user", ""), User::class.java)

    fun saveUser(context: Context, user: User?) = prefs(context).edit().putString("user", Gson().toJson(user)).apply()
}
