package app.gallery.listeners

import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import eb.i0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryMainActivity.videoDataCoroutine(
    item: Gallery, callBackVideoDataSuccess: (i0_2) -> Unit,
    callBackVideoDataFailure: (exception: Throwable?) -> Unit,
) = withContext(Dispatchers.IO) {
    try {
        val resultSignedURL = getRepository(this@videoDataCoroutine).fetchSignedUrl(item.idPhone,item.url)
        if (resultSignedURL.isSuccess()) {
            // The video data is requested with the freshly signed URL
            val resultVideoData = getRepository(this@videoDataCoroutine).getVideoData(resultSignedURL.data as String)
            when {
                resultVideoData.isSuccess() -> {
                    callBackVideoDataSuccess.invoke(resultVideoData.data as i0_2)
                }

                else -> {
                    callBackVideoDataFailure.invoke(null)
                }
            }
        }
        else {
            callBackVideoDataFailure.invoke(null)
        }
    } catch (exception: Exception) {
        exception.message
        callBackVideoDataFailure.invoke(exception)
    }
}
