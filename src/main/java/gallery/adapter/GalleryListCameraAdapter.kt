package gallery.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenretec.camera.models.Camera

/**
 * One simple_list_item_1 row per camera, showing its name.
 */
class GalleryListCameraAdapter(private val cameras: ArrayList<Camera>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = cameras.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = cameras[position].name
    }
}
