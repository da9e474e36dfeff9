// E-mail sign-up, step 3: the user name, then the Firebase account is created
package com.fenretec.camera.activity.signin

import android.os.Bundle
import android.widget.Button
import app.callbacks.ScreenCallbacks
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText

class SigninWithEmailStep3NewAccountActivity : BaseSignInActivity() {
    lateinit var buttonUsernameSignIn: Button
    var username: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_step3_new_account)
        // The password is read from the intent that step 2 started.
        password = intent.getStringExtra(PASSWORD_KEY) ?: ""
        val field = findViewById<TextInputEditText>(R.id.edit_text_username)!!
        buttonUsernameSignIn = findViewById<Button>(R.id.button_username_sign_in)!!
        focusFieldDelayed(field)
        buttonUsernameSignIn.setOnClickListener {
            username = field.text.toString().trim()
            // The name is trimmed first, so an all-blank name is rejected like an empty one.
            if (username!!.isEmpty()) field.error = getString(R.string.error_username_empty)
            else {
                hideKeyboard(field)
                showProgress()
                buttonUsernameSignIn.isEnabled = false
                @Suppress("UNCHECKED_CAST")
                (mAuth.createUserWithEmailAndPassword(email, password) as Task<Any?>).addOnCompleteListener(this, ScreenCallbacks(this))
            }
        }
    }
}
