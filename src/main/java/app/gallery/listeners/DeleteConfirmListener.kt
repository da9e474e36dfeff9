package app.gallery.listeners

import android.content.DialogInterface
import android.view.View
import com.fenretec.camera.R
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.activity.gallery.GalleryActivity
import com.fenretec.camera.activity.gallery.GalleryViewDetectionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Deletes the given gallery ids and then refreshes whichever gallery screen asked.
 */
class DeleteConfirmListener(private val activity: GalleryMainActivity, private val ids: ArrayList<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.getProgressBarLayout().visibility = View.VISIBLE
        activity.deleteItemGallery(ids, { deleted ->
            GlobalScope.launch(Dispatchers.Main) {
                if (deleted) when (activity) {
                    is GalleryViewDetectionActivity -> {
                        // Drops from the group every item also in galleryList. If none remain, the
                        // detail screen closes.
                        GalleryViewDetectionActivity.groupItems.removeAll(GalleryMainActivity.galleryList)
                        activity.exitSelectionMode(true)
                        if (GalleryViewDetectionActivity.groupItems.isEmpty()) activity.finish()
                    }
                    is GalleryActivity -> {
                        activity.exitSelectionMode(true)
                        activity.loadGallery()
                    }
                }
                // The message is shown for both outcomes, after the list update.
                activity.displayMessage(activity.getString(if (deleted) R.string.delete_data_ok else R.string.error_unknow))
            }
        }, { GlobalScope.launch { activity.displayMessage(activity.getString(R.string.error_unknow)) } })
    }
}
