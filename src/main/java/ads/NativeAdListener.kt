package ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class NativeAdListener(private val holder: NativeAdViewHolder, private val loader: MaxNativeAdLoader) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        // Clears whatever an earlier load left in the recycled row, so exactly one ad view
        // remains.
        holder.binding.nativeAdLayout.removeAllViews()
        holder.binding.nativeAdLayout.addView(view)
    }
}
