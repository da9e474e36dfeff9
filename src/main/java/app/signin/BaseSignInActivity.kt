/*
 * Provides sign-in helpers for activities that extend it: field validation, a progress view,
 * snackbar messages and creating the backend user record. `createNewUserDatabase` runs on IO. It
 * looks the user up with the stored refresh token, saves tokens and clears stale phone and cache
 * data, then hands off to `persistUserSession`. That method stores the user as JSON and can start
 * `ChooseActivity`. Subclasses must call `setSignInContent` first, because `displayToast` needs
 * the `rootLayout` it sets.
 */
package app.signin

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.fenretec.camera.R
import com.fenretec.camera.activity.ChooseActivity
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.User
import api.CameraApi
import repository.CacheRepository
import app.device.PreferencesHelper
import logging.Logger
import util.RequestFocusRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

const val UNSET_VALUE = 0

/**
 * Activity that manages the sign-in process.
 */
open class BaseSignInActivity : AppCompatActivity() {
    val SIGN_IN_TYPE = 1
    val SIGN_UP_TYPE = 2

    private val userRepository: CameraApi by
    inject()

    private val cacheRepository: CacheRepository by
    inject()

    /**
     * The progress view found by `setSignInContent`. `hideProgress` and `showProgress` do nothing
     * while it is null, but `displayToast` asserts it is non-null.
     */
    var rootLayout: ConstraintLayout? = null

    val DELAY_MS: Int = 1500

    /**
     * Used as the minimum password length: 7 characters are rejected and 8 are accepted.
     */
    val TO_SHORT_PASSWORD = 8

    val TOP_OFFSET = 30
    val EMAIL_KEY = "email"
    val PASSWORD_KEY = "password"
    val REQUEST_CODE = 1

    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    val extraEmail = EMAIL_KEY
    val extraPassword = PASSWORD_KEY
    val requestCode = REQUEST_CODE
    val resultCode = RESULT_OK
    /**
     * These hold the last values read by `emailChecked` and `passwordChecked`. `email` is also
     * prefilled from the intent extra in `setSignInContent`.
     */
    var email = ""
    var password = ""

    fun showMessage(message: String) = displayToast(message)

    fun saveUser(user: User, display: Boolean) = createNewUserDatabase(user, display)

    fun setSignInContent(layout: Int) {
        setContentView(layout)
        rootLayout = findViewById(R.id.signin_progress)
        // A missing "email" extra leaves the field as an empty string.
        email = intent.getStringExtra(EMAIL_KEY) ?: ""
    }

    fun emailChecked(field: TextInputEditText): Boolean {
        // The value is stored in `email` before validation, so it is updated even when the check
        // fails.
        email = field.text.toString().trim()
        // An empty or pattern-mismatched address sets the field error and falls through to return
        // false.
        if (email.isEmpty()) field.error = getString(R.string.error_email_empty)
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) field.error = getString(R.string.error_email_invalid)
        else return true
        return false
    }

    fun passwordChecked(field: TextInputEditText): Boolean {
        // Not trimmed, so leading or trailing spaces count toward the 8-character minimum.
        password = field.text.toString()
        if (password.isEmpty()) field.error = getString(R.string.error_password_empty)
        else if (password.length < TO_SHORT_PASSWORD) field.error = getString(R.string.error_password_short, TO_SHORT_PASSWORD)
        else return true
        return false
    }

    /**
     * Hides the progress view and shows the given message in a snackbar.
     */
    fun displayToast(errorMsg: String) {
        // Switches to Main so it can be called from the IO coroutine in `createNewUserDatabase`.
        // Each call creates its own new scope.
        CoroutineScope(Dispatchers.Main).launch {
            hideProgress()
            Snackbar.make(rootLayout!!, errorMsg, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun hideProgress() {
        rootLayout?.visibility = View.INVISIBLE
    }

     fun showProgress() {
        rootLayout?.visibility = View.VISIBLE
    }

    /**
     * Creates or updates the user in the database after successful account creation.
     */
    fun createNewUserDatabase(user: User, display: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            try {

                // Check if user already exists.
                val skImageResponse = userRepository.getUser(
                    user.idUserFirebase, getSharedPreferences(
                        "mitchCamera", MODE_PRIVATE
                    ).getString("tokenRefreshJWT", "")!!
                )

                // A successful lookup is treated as an existing account.
                if (skImageResponse.isSuccessful) {
                    Logger.log("User exist")
                    val userDetailsReponse = skImageResponse.body()
                    val userDetail = userDetailsReponse?.user

                    PreferencesHelper.saveToken(this@BaseSignInActivity, userDetailsReponse?.token)

                    PreferencesHelper.saveRefreshToken(
                        this@BaseSignInActivity,
                        userDetailsReponse?.refreshToken
                    )

                    val phone: Phone? = PreferencesHelper.getPhone(this@BaseSignInActivity)
                    if (phone != null) {
                        // A stored phone belonging to another user id is cleared along with the
                        // cache. If no phone is stored, this step is skipped.
                        if (phone.idUser != userDetail?._id) {
                            PreferencesHelper.clearPhone(this@BaseSignInActivity)
                            CoroutineScope(Dispatchers.IO).launch {
                                cacheRepository.clear()
                            }
                        }
                    }


                    // Throws if the body or its user is null; the catch below turns that into
                    // error message 1.
                    persistUserSession(this@BaseSignInActivity, userDetail!!, true, display)
                } else {
                    // A 401 from the lookup is taken to mean the user does not exist yet, so the
                    // account is created.
                    if (skImageResponse.code() == 401) {
                        // New user.
                        val userDetailsReponse = userRepository.addUser(user)
                        if (userDetailsReponse.isSuccessful) {
                            Logger.log("User added")
                            val userDetails = userDetailsReponse.body()
                            val userDetail = userDetails?.user

                            // Writes the new tokens straight to the "mitchCamera" file under
                            // "tokenJWT" and "tokenRefreshJWT". The "phone" key is then blanked.
                            getSharedPreferences(
                                "mitchCamera", MODE_PRIVATE
                            ).edit().apply {
                                putString(
                                    "tokenJWT", userDetails?.token
                                )
                            }.apply()

                            getSharedPreferences(
                                "mitchCamera", MODE_PRIVATE
                            ).edit().apply {
                                putString(
                                    "tokenRefreshJWT", userDetails?.refreshToken
                                )
                            }.apply()

                            getSharedPreferences(
                                "mitchCamera", MODE_PRIVATE
                            ).edit().apply {
                                putString(
                                    "phone", ""
                                )
                            }.apply()

                            CoroutineScope(Dispatchers.IO).launch {
                                cacheRepository.clear()
                            }
                            persistUserSession(
                                this@BaseSignInActivity, userDetail!!, false, display
                            )
                        } else {
                            Logger.log("ERROR - User added")
                            // The number in the message marks where creation failed: 3 means
                            // `addUser` was rejected, 2 means a non-401 lookup error, 1 means an
                            // exception.
                            displayToast(getString(R.string.error_account_creating, 3))
                        }
                    } else {
                        displayToast(getString(R.string.error_account_creating, 2))
                    }
                }
            } catch (e: Exception) {
                Logger.log("ERROR - Get User")
                displayToast(getString(R.string.error_account_creating, 1))
            }

            // Hide the progress view once the request is done.
            CoroutineScope(Dispatchers.Main).launch {
                hideProgress()
            }
        }
    }

    /**
     * Sets focus on a specified text field after a delay.
     *
     * @param textInputEditText The text field to focus on.
     */
    fun focusFieldDelayed(textInputEditText: TextInputEditText) {
        // Posts to the main looper so the focus request runs on the UI thread 400 ms later.
        Handler(Looper.getMainLooper()).postDelayed(
            RequestFocusRunnable(textInputEditText, this), 400
        )
    }

    /**
     * Hides the software keyboard from the screen.
     *
     * @param view Any view that's currently visible on the screen.
     */
    fun hideKeyboard(view: View) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        /**
         * The activity is passed explicitly, and the method runs on the caller's thread, which is
         * the IO coroutine in `createNewUserDatabase`. Preferences are saved with `apply`, so the
         * write is asynchronous.
         */
        fun persistUserSession(
            baseSignInActivity: BaseSignInActivity,
            userDetail: User,
            existingUser: Boolean,
            display: Boolean,
        ) {
            val userJson = Gson().toJson(userDetail)

            // Update shared prefs with user value.
            baseSignInActivity!!.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit()
                .apply {
                    putString(
                        "user",
                        userJson
                    )  // Save the user as a JSON string
                }.apply()

            // Enable Firebase Messaging auto-initialization.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true

            // With `display` false, only the preferences and messaging setting change, and no
            // navigation happens.
            if (display) {
                var msg = baseSignInActivity.getString(R.string.sign_in_first_ok)
                // As written, `existingUser` true selects `sign_in_new`, and false keeps
                // `sign_in_first_ok`.
                if (existingUser) {
                    msg = baseSignInActivity.getString(R.string.sign_in_new)
                }
                CoroutineScope(Dispatchers.Main).launch {
                    // Show the sign-in result message.
                    Toast.makeText(baseSignInActivity, msg, Toast.LENGTH_SHORT).show()
                    // The clear-task flags drop the sign-in screens, so Back does not return to
                    // them from `ChooseActivity`.
                    baseSignInActivity.startActivity(Intent(baseSignInActivity, ChooseActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            }
        }
    }

}
