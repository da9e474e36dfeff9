package app.gallery.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.device.RecyclerViewTagHelper
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.activity.gallery.GalleryViewDetectionActivity

class DetectionItemLongClickListener(private val activity: GalleryViewDetectionActivity) : RecyclerViewTagHelper.OnItemLongClickListener {
    override fun onItemLongClick(recyclerView: RecyclerView, position: Int, v: View?): Boolean {
        // Returning false while already selecting lets the press fall through to the tap listener,
        // which toggles the item.
        if (position < 0 || GalleryMainActivity.isBusy) return false
        // Enters selection mode with the pressed item selected.
        GalleryMainActivity.isBusy = true
        activity.toggleSelection(position)
        activity.getGalleryAdapter().notifyItemChanged(position)
        return true
    }
}
