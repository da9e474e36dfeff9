// Sign-out confirmation button: signs out (optionally deleting the Firebase account), then calls back
package app.device

import android.app.Activity
import android.content.DialogInterface

class SignOutListener(
    private val connectFirebase: Boolean,
    private val activity: Activity,
    private val callback: DeviceUtils.Callback
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DeviceUtils.signOut(connectFirebase, activity)
        // The callback runs as soon as signOut returns, on the UI thread.
        callback.onDone()
    }
}
