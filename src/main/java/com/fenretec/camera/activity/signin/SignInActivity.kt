// Sign-in landing screen: Google sign-in, or the way into the e-mail flow
package com.fenretec.camera.activity.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.signin.BaseSignInActivity
import com.fenretec.camera.R
import com.fenretec.camera.activity.PresentationActivity
import com.fenretec.camera.models.User
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.GoogleAuthProvider

/**
 * The Google result comes back in onActivityResult under googleRequestCode.
 */
class SignInActivity : BaseSignInActivity() {
    private val googleRequestCode = 9001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSignInContent(R.layout.activity_sign_in)
        findViewById<View>(R.id.button_google_sign_in)!!.setOnClickListener {
            // requestIdToken with the server client ID is needed so the account returned carries
            // the idToken used for the Firebase credential below.
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id)).requestEmail().build()
            startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, googleRequestCode)
        }
        findViewById<View>(R.id.button_email_sign_in)!!.setOnClickListener {
            startActivity(Intent(this, SigninWithEmailStep1Activity::class.java))
        }
        // This screen only reads the "presentationShown" flag. The presentation opens on top each
        // time until the flag is set elsewhere.
        if (!getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).getBoolean("presentationShown", false)) {
            startActivity(Intent(this, PresentationActivity::class.java))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != googleRequestCode) return
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(this) { account ->
            if (!account.isSuccessful) {
                showMessage(getString(R.string.sign_in_google_error))
                return@addOnCompleteListener
            }
            // This is reached only after a successful task, so result is present.
            val google = account.result!!
            showProgress()
            mAuth.signInWithCredential(GoogleAuthProvider.getCredential(google.idToken, null)).addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = task.result!!.user!!
                    // The display name falls back to the e-mail address. The call throws if the
                    // Google account has neither.
                    saveUser(User(user.uid, google.displayName ?: google.email!!, false), true)
                } else showMessage(getString(R.string.sign_in_google_error))
            }
        }
    }
}
