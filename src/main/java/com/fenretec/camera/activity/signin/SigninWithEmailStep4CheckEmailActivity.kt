// E-mail sign-up, step 4: waits until the address is verified; can resend the verification mail
package com.fenretec.camera.activity.signin

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.callbacks.ActivityCallbacks
import app.callbacks.ScreenCallbacks
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.google.android.gms.tasks.Task

class SigninWithEmailStep4CheckEmailActivity : BaseSignInActivity() {
    lateinit var buttonCheckEmailResend: Button
    lateinit var buttonCheckEmailSignIn: Button

    /**
     * This suppression covers both Task casts below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_signin_email_step4_check_email)
        password = intent.getStringExtra(PASSWORD_KEY) ?: ""
        // Shows the address the verification mail was sent to.
        findViewById<TextView>(R.id.text_check_email_info)!!.text = getString(R.string.check_email_info, email)
        buttonCheckEmailResend = findViewById<Button>(R.id.button_check_email_resend)!!
        buttonCheckEmailSignIn = findViewById<Button>(R.id.button_check_email_sign_in)!!
        buttonCheckEmailResend.setOnClickListener {
            showProgress()
            // Both buttons are disabled while either request runs, so a resend and a reload never
            // overlap.
            buttonCheckEmailResend.isEnabled = false
            buttonCheckEmailSignIn.isEnabled = false
            (mAuth.currentUser!!.sendEmailVerification() as Task<Any?>).addOnCompleteListener(this, ScreenCallbacks(this))
        }
        // reload refreshes currentUser so that isEmailVerified reflects a link clicked in the
        // mail. Both handlers require a signed-in Firebase user and throw without one.
        buttonCheckEmailSignIn.setOnClickListener {
            showProgress()
            buttonCheckEmailResend.isEnabled = false
            buttonCheckEmailSignIn.isEnabled = false
            (mAuth.currentUser!!.reload() as Task<Any?>).addOnCompleteListener(this, ActivityCallbacks(this))
        }
    }
}
