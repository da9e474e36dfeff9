// E-mail sign-up, step 2: choose a password
package com.fenretec.camera.activity.signin

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.google.android.material.textfield.TextInputEditText

class SigninWithEmailStep2NewAccountActivity : BaseSignInActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_step2_new_account)
        val field = findViewById<TextInputEditText>(R.id.edit_text_password)!!
        focusFieldDelayed(field)
        findViewById<View>(R.id.button_password_next)!!.setOnClickListener {
            // No account is created here. The password only travels as an extra to step 3, which
            // creates the account.
            if (passwordChecked(field)) {
                hideKeyboard(field)
                startActivityForResult(Intent(this, SigninWithEmailStep3NewAccountActivity::class.java)
                    .putExtra(extraEmail, email).putExtra(extraPassword, password), requestCode)
            }
        }
    }
}
