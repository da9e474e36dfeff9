// "Go" on the last onboarding slide: remembers the slides were seen and returns to sign-in
package app.presentation

import android.content.Context
import android.view.View

class PresentationGoClickListener(private val fragment: PresentationSlideFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        // Stored in the same mitchCamera preferences file that PreferencesHelper uses.
        activity.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().putBoolean("presentationShown", true).apply()
        activity.finish()
    }
}
