// E-mail sign-in, step 1: the e-mail address, then the step that fits its account
package com.fenretec.camera.activity.signin

import android.os.Bundle
import android.widget.Button
import app.callbacks.ActivityCallbacks
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText

class SigninWithEmailStep1Activity : BaseSignInActivity() {
    lateinit var buttonEmailNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_step1)
        val field = findViewById<TextInputEditText>(R.id.edit_text_email)!!
        buttonEmailNext = findViewById<Button>(R.id.button_email_next)!!
        focusFieldDelayed(field)
        buttonEmailNext.setOnClickListener {
            // The request below uses email from BaseSignInActivity, not the raw field text.
            if (emailChecked(field)) {
                hideKeyboard(field)
                showProgress()
                // Disabled so only one lookup runs at a time.
                buttonEmailNext.isEnabled = false
                // The cast lets ActivityCallbacks take this Task. ActivityCallbacks then picks the
                // next step from the sign-in methods found.
                @Suppress("UNCHECKED_CAST")
                (mAuth.fetchSignInMethodsForEmail(email) as Task<Any?>).addOnCompleteListener(this, ActivityCallbacks(this))
            }
        }
    }
}
