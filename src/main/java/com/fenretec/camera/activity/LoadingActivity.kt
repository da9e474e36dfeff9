// Launcher: checks the signed-in user and the registered phone, then opens the matching screen
package com.fenretec.camera.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import api.CameraApi
import app.camera.loading.CheckUserAndPhoneCoroutine
import app.camera.loading.LoadingStateHandler
import com.fenretec.camera.R
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

class LoadingActivity : AppCompatActivity() {
    /**
     * Outcomes passed to LoadingStateHandler.
     */
    enum class State { NO_USER, NO_PHONE, PHONE_OK }

    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Lazy, so the REST client is built on first use.
     */
    val cameraApi: Lazy<CameraApi> = inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        val handler = LoadingStateHandler(this)
        // With no signed-in user the outcome is handled at once, with no network call.
        if (mAuth.currentUser == null) {
            handler(State.NO_USER, null)
            return
        }
        // The user and phone check runs off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            CheckUserAndPhoneCoroutine(this@LoadingActivity, handler, ::showError).checkUserAndPhone()
        }
    }

    fun navigateTo(target: Class<*>) {
        // Clears the task so Back cannot return to this launcher screen.
        startActivity(Intent(applicationContext, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    private fun showError(error: Throwable?) {
        Timber.e(error, "Loading failed")
        findViewById<View>(R.id.loading_progress)!!.visibility = View.GONE
        findViewById<TextView>(R.id.loading_error)!!.visibility = View.VISIBLE
    }
}
