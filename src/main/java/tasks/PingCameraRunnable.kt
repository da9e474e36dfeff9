package tasks

import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.ItemPhoneViewerData

class PingCameraRunnable(
    private val item: ItemPhoneViewerData,
    private val activity: ListCameraActivity,
    private val position: Int
) : Runnable {

    override fun run() {
        val camera = item.camera
        // This only acts while pingResponse is still set. Clearing it makes a second run do
        // nothing.
        if (!camera.pingResponse) return
        camera.pingResponse = false
        camera.connectionProgress = false
        camera.stateCamera = false
        // The row is refreshed only if it still holds this item, because the list may have changed
        // since this was scheduled.
        if (activity.items.getOrNull(position) === item) {
            activity.viewerCameraAdapter.notifyItemRangeChanged(position, 1, item)
        }
    }
}
