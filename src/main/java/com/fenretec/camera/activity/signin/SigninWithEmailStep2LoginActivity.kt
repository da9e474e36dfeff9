// E-mail sign-in, step 2 for an existing account: the password
package com.fenretec.camera.activity.signin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.fenretec.camera.models.User
import com.google.android.material.textfield.TextInputEditText

class SigninWithEmailStep2LoginActivity : BaseSignInActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_step2_login)
        val field = findViewById<TextInputEditText>(R.id.edit_text_password)!!
        val button = findViewById<Button>(R.id.button_password_sign_in)!!
        focusFieldDelayed(field)
        findViewById<View>(R.id.button_password_forgot)!!.setOnClickListener {
            // Forwards the current address so the reset screen opens pre-filled.
            startActivity(Intent(this, SignInWithEmailForgotPasswordActivity::class.java).putExtra(EMAIL_KEY, email))
        }
        button.setOnClickListener {
            if (passwordChecked(field)) {
                hideKeyboard(field)
                showProgress()
                button.isEnabled = false
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this) { task ->
                    button.isEnabled = true
                    if (!task.isSuccessful) {
                        showMessage(getString(R.string.error_password_wrong))
                        return@addOnCompleteListener
                    }
                    val user = task.result!!.user!!
                    val newUser = User(user.uid, email.substringBefore("@"), false)
                    if (user.isEmailVerified) saveUser(newUser, true)
                    else {
                        // An unverified account is still saved, with false, and then sent to step
                        // 4. The address and password go along as extras.
                        saveUser(newUser, false)
                        startActivityForResult(Intent(this, SigninWithEmailStep4CheckEmailActivity::class.java)
                            .putExtra(extraEmail, email).putExtra(extraPassword, password), requestCode)
                    }
                }
            }
        }
    }
}
