package ads

import androidx.recyclerview.widget.RecyclerView
import com.fenretec.camera.databinding.BannerAdRowBinding

/**
 * RecyclerView row for an ad; NativeAdListener puts the loaded view into binding.nativeAdLayout.
 */
class NativeAdViewHolder(val binding: BannerAdRowBinding) : RecyclerView.ViewHolder(binding.root)
