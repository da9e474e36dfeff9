// About screen: app version and the privacy policy link
package com.fenretec.camera.activity

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.callbacks.ActivityCallbacks
import com.fenretec.camera.R
import com.fenretec.camera.activity.viewer.SettingsHostActivity

/**
 * The lambda builds the page that SettingsHostActivity hosts under the app-name title.
 */
class AboutActivity : SettingsHostActivity(R.string.app_name, { AboutFragment() }) {

    class AboutFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.about_preferences, rootKey)
            // Safe call: if the XML has no "privacy" key, no listener is set.
            findPreference<Preference>("privacy")?.onPreferenceClickListener = ActivityCallbacks(this)
        }
    }
}
