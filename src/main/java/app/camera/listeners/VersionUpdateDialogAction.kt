// Camera screen's answer to the version check: shows the "new version" dialog when one exists (result 1)
package app.camera.listeners

import android.app.AlertDialog
import androidx.core.content.ContextCompat
import app.signin.UpdateClickListener
import com.fenretec.camera.R
import com.fenretec.camera.activity.camera.CameraNoViewActivity

class VersionUpdateDialogAction(private val activity: CameraNoViewActivity) : (Int, Int) -> Unit {
    override fun invoke(result: Int, lastVersion: Int) {
        // Any result other than 1 shows nothing. A finishing activity is skipped so no dialog is
        // attached to a window that is going away.
        if (result == 1 && !activity.isFinishing) {
            // Not cancelable: the user must pick update or "later", which only closes it.
            AlertDialog.Builder(activity)
                .setTitle(R.string.new_version_available_title)
                .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_version_update))
                .setMessage(R.string.new_version_available_info)
                .setCancelable(false)
                .setPositiveButton(R.string.new_version_available_ok, UpdateClickListener(activity))
                .setNegativeButton(R.string.new_version_available_later, null)
                .show()
        }
    }
}
