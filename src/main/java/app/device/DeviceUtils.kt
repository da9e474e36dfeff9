/*
 * Groups stateless Android helpers: locale detection, sign-out of stored and remote accounts,
 * timestamp reformatting, raw-resource URIs and connectivity checks. The methods share no state,
 * and formatDate calls isFrench with the application context to choose its output pattern.
 */
package app.device

import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.R
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DeviceUtils {

    /**
     * Only the primary locale's language code is compared, so any French variant such as fr_CA
     * returns true. The branch uses the locale list API on Android N and above and the single
     * locale before that.
     */
    fun isFrench(context: Context?): Boolean {
        val isFr: Boolean
        val language: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context!!.resources.configuration.locales[0].language
        } else {
            language = context!!.resources!!.configuration.locale.language
        }
        isFr = language == Locale.FRANCE.language
        return isFr
    }

    /**
     * Clears the locally stored user, then signs out of Firebase and Google. When connectFirebase
     * is true the Firebase account itself is deleted first, which has to happen before signOut
     * because currentUser is null afterwards. The delete, signOut and revokeAccess calls return
     * tasks that are not awaited.
     */
    fun signOut(connectFirebase: Boolean,context: Context){
        // the stored user is replaced by a serialized null
        val userJson = Gson().toJson(null)
        val sharedPreferences = context.getSharedPreferences("mitchCamera",Context.MODE_PRIVATE)
        with (sharedPreferences.edit()) {
            putString("user", userJson)
            apply()
        }
        val authProvider = Firebase.auth
        if(connectFirebase) {
            authProvider.currentUser?.let { firebaseUser ->
                Preconditions.checkNotNull(firebaseUser)
                firebaseUser.delete()
            }
        }
        authProvider.signOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id)).build()
        val client = GoogleSignIn.getClient(context,gso)
        client.signOut()
        client.revokeAccess()
    }

    /**
     * Reparses a timestamp written as yyyy_MM_dd_HH_mm_ss_SSS and prints it day-first for French
     * locales and year-first otherwise, dropping the milliseconds. Text that fails to parse is
     * returned unchanged.
     */
    fun formatDate(date: String): String {
        var sdfNew = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault())
        var parsedDate: Date?
        try {
            parsedDate = sdfNew!!.parse(date);
            sdfNew = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            if(!DeviceUtils.isFrench(MyAppMitchCamera.getInstance()!!.applicationContext)) sdfNew = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
            return sdfNew.format(parsedDate!!)
        } catch(e: ParseException) {
        }
        return date
    }

    fun rawResourceUri(appContext: Context, id: Int):Uri {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + File.pathSeparator + File.separator + File.separator
                + appContext.packageName + File.separator + id)
    }

    /**
     * From API 23 a true result means the active network reports internet capability, which does
     * not mean it has been validated. With no active network both branches return false.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm!!.activeNetwork ?: return false
            val actNw = cm!!.getNetworkCapabilities(network) ?: return false
            return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            return cm!!.activeNetworkInfo?.isConnected == true
        }
    }
    interface Callback {
        fun onDone()
    }
}
