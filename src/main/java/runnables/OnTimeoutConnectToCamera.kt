package runnables

import android.widget.Toast
import com.fenretec.camera.R
import com.fenretec.camera.activity.viewer.ViewerCameraActivity

// The camera did not answer the viewer's init within 10 s
class OnTimeoutConnectToCamera(private val activity: ViewerCameraActivity) : Runnable {
    /**
     * The toast gives the reason first, since finish() alone would close the view without a word.
     */
    override fun run() {
        Toast.makeText(activity, R.string.camera_no_answer, Toast.LENGTH_LONG).show()
        activity.finish()
    }
}
