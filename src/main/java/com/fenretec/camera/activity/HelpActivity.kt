// Help screen: how to use one phone as camera and another as viewer
package com.fenretec.camera.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenretec.camera.R

class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The Up arrow closes the screen rather than opening a parent screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
