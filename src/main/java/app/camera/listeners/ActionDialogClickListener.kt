// Dialog button: confirms deleting a camera or this viewer; on the e-mail step it only closes the dialog
package app.camera.listeners

import android.content.DialogInterface
import com.fenretec.camera.activity.signin.SigninWithEmailStep1Activity
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity
import com.fenretec.camera.activity.viewer.ViewerSettingsActivity
import com.fenretec.camera.activity.viewer.deleteCameraConfirm
import com.fenretec.camera.activity.viewer.deleteViewerCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The private constructor limits the target to these three types, and onClick dispatches on its
 * runtime type.
 */
class ActionDialogClickListener private constructor(private val target: Any) : DialogInterface.OnClickListener {
    constructor(activity: SigninWithEmailStep1Activity) : this(activity as Any)
    constructor(fragment: ViewerCameraSettingsActivity.SettingsFragment) : this(fragment as Any)
    constructor(fragment: ViewerSettingsActivity.SettingsFragment) : this(fragment as Any)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Deletions run in GlobalScope, so closing the dialog or fragment does not cancel them.
        // The sign-in activity only dismisses.
        when (target) {
            is ViewerCameraSettingsActivity.SettingsFragment -> GlobalScope.launch { target.deleteCameraConfirm() }
            is ViewerSettingsActivity.SettingsFragment -> GlobalScope.launch { target.deleteViewerCoroutine() }
            else -> dialog?.dismiss()
        }
    }
}
