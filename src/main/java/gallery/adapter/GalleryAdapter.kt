package gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import api.CameraApi
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.bumptech.glide.Glide
import com.fenretec.camera.databinding.CardViewGalleryBinding
import com.fenretec.camera.models.DateGalleryItem
import com.fenretec.camera.models.Gallery
import com.fenretec.camera.models.GroupGalleryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryAdapter(
    private val items: ArrayList<Gallery>,
    private val api: CameraApi,
    private val activity: GalleryMainActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Type 0 gets a plain text row; every other value gets a gallery card.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}
        else CellHolder(CardViewGalleryBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A DateGalleryItem must report type 0, since only that holder's itemView is a TextView. A
        // non-date item of type 0 fails the CellHolder cast below.
        if (item is DateGalleryItem) {
            (holder.itemView as TextView).text = "${item.date} (${item.nbItemsInGroup})"
            return
        }
        val binding = (holder as CellHolder).binding
        // A group shows its first member's image; an empty group falls back to the group item
        // itself.
        val shown = if (item is GroupGalleryItem) item.listGallery.firstOrNull() ?: item else item
        binding.textViewGalleryInfo.text = when {
            // A group shows its member count, a typeData 1 item its duration, and anything else
            // shows blank.
            item is GroupGalleryItem -> item.listGallery.size.toString()
            item.typeData == 1 -> item.duration ?: ""
            else -> ""
        }
        binding.viewSelected.visibility = if (GalleryMainActivity.galleryList.contains(item)) View.VISIBLE else View.GONE
        // The tag records which item this recycled view now shows. The async load below draws only
        // if the tag still matches.
        binding.imageViewGallery.tag = shown
        // Clears any pending or earlier load so that a recycled view never shows another item's
        // image.
        Glide.with(activity).clear(binding.imageViewGallery)
        val signed = shown.mSignedURL
        if (signed != null) {
            Glide.with(activity).load(signed).into(binding.imageViewGallery)
            return
        }
        // Fetched off the main thread. An exception or unsuccessful reply leaves the image empty.
        // A fetched URL is cached on the item so later binds load it directly.
        activity.lifecycleScope.launch {
            val url = withContext(Dispatchers.IO) {
                try { api.fetchSignedUrl(shown.idPhone, shown.url).takeIf { it.isSuccess() }?.data } catch (e: Exception) { null }
            } ?: return@launch
            shown.mSignedURL = url
            // Identity check: if the view was rebound while fetching, the URL stays cached but is
            // not drawn here.
            if (binding.imageViewGallery.tag === shown) Glide.with(activity).load(url).into(binding.imageViewGallery)
        }
    }

    class CellHolder(val binding: CardViewGalleryBinding) : RecyclerView.ViewHolder(binding.root)
}
