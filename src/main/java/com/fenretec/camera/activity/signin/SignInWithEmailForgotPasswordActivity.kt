// Forgot password: sends the reset mail to the given address
package com.fenretec.camera.activity.signin

import android.os.Bundle
import android.widget.Button
import app.callbacks.ScreenCallbacks
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText

class SignInWithEmailForgotPasswordActivity : BaseSignInActivity() {
    lateinit var buttonPasswordReset: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_forgot_password)
        val field = findViewById<TextInputEditText>(R.id.edit_text_email)!!
        // Pre-filled with the address held by BaseSignInActivity, which step 2 passes under
        // EMAIL_KEY.
        field.setText(email)
        buttonPasswordReset = findViewById<Button>(R.id.button_password_reset)!!
        buttonPasswordReset.setOnClickListener {
            if (emailChecked(field)) {
                hideKeyboard(field)
                showProgress()
                // Disabled so repeated taps cannot send another reset mail while this request
                // runs.
                buttonPasswordReset.isEnabled = false
                // The cast lets the shared ScreenCallbacks class take a Task of any result type.
                @Suppress("UNCHECKED_CAST")
                (mAuth.sendPasswordResetEmail(email) as Task<Any?>).addOnCompleteListener(this, ScreenCallbacks(this))
            }
        }
    }
}
