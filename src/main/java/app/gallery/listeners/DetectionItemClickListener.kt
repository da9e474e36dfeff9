package app.gallery.listeners

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.device.RecyclerViewTagHelper
import com.fenretec.camera.activity.gallery.GalleryFullScreenActivity
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.activity.gallery.GalleryViewDetectionActivity

class DetectionItemClickListener(private val activity: GalleryViewDetectionActivity) : RecyclerViewTagHelper.OnItemClickListener {
    override fun onItemClick(recyclerView: RecyclerView, position: Int, v: View?) {
        // Ignore -1 (NO_POSITION), which arrives while the adapter is updating.
        if (position < 0) return
        // In selection mode a tap toggles the item. Otherwise it opens full screen.
        if (GalleryMainActivity.isBusy) {
            activity.toggleSelection(position)
            activity.getGalleryAdapter().notifyItemChanged(position)
        } else {
            // Adapter positions index groupItems directly, so both must keep the same order.
            activity.startActivity(Intent(activity, GalleryFullScreenActivity::class.java)
                .putExtra("galleryItem", GalleryViewDetectionActivity.groupItems[position]))
        }
    }
}
