package androidx.emoji2.text

import com.fenretec.camera.activity.viewer.ListCameraActivity

class k_2(private val activity: ListCameraActivity) : Runnable {
    override fun run() = activity.disconnectSocket()
}
