package app.gallery.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A Glide target that hands the loaded bitmap to the save coroutine for folder.
 */
class GalleryImageTarget(
    private val onError: (Throwable?) -> Unit,
    private val activity: GalleryMainActivity,
    private val item: Gallery,
    private val onLoaded: (Boolean) -> Unit,
    private val folder: String
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Saving runs in GlobalScope off the main thread, so it is not tied to the Glide request.
        GlobalScope.launch { activity.savePictureCoroutine(item, resource, onLoaded, onError, folder) }
    }

    /**
     * Load failures give no throwable.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) = onError(null)

    override fun onLoadCleared(placeholder: Drawable?) {}
}
