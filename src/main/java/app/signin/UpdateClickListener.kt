// Dialog "OK" button: sign-in screens and settings close themselves, the version dialog opens the store page
package app.signin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenretec.camera.activity.camera.CameraNoViewActivity
import com.fenretec.camera.activity.signin.SignInWithEmailForgotPasswordActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep1Activity
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity

/**
 * The private constructor limits the target to these screens, and onClick dispatches on its
 * runtime type.
 */
class UpdateClickListener private constructor(private val target: Any) : DialogInterface.OnClickListener {
    constructor(activity: ListCameraActivity) : this(activity as Any)
    constructor(activity: CameraNoViewActivity) : this(activity as Any)
    constructor(activity: SigninWithEmailStep1Activity) : this(activity as Any)
    constructor(activity: SignInWithEmailForgotPasswordActivity) : this(activity as Any)
    constructor(fragment: ViewerCameraSettingsActivity.SettingsFragment) : this(fragment as Any)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Order matters: a BaseSignInActivity is also an Activity, so it must be tested first.
        // Otherwise it would open the store page instead of closing. Only activities that are not
        // sign-in screens reach the store branch.
        when (target) {
            is BaseSignInActivity -> target.finish()
            is Fragment -> target.requireActivity().finish()
            is Activity -> target.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
