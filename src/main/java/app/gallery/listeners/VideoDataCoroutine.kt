/*
 * Fetches a gallery item's video body in two repository calls on the IO dispatcher: it first signs
 * the item's url, then requests the video data with that signed URL. If either result is
 * unsuccessful, the failure callback gets null. Unlike signedUrlCoroutine, this doesn't store the
 * signed URL on the item.
 */
package app.gallery.listeners

import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryMainActivity.videoDataCoroutine(
    item: Gallery, callBackVideoDataSuccess: (ResponseBody) -> Unit,
    callBackVideoDataFailure: (exception: Throwable?) -> Unit,
) = withContext(Dispatchers.IO) {
    try {
        val resultSignedURL = repository.fetchSignedUrl(item.idPhone,item.url)
        if (resultSignedURL.isSuccess()) {
            // The video data is requested with the freshly signed URL
            val resultVideoData = repository.getVideoData(resultSignedURL.data as String)
            when {
                resultVideoData.isSuccess() -> {
                    callBackVideoDataSuccess.invoke(resultVideoData.data as ResponseBody)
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
        // Any exception from either repository call or from the success callback lands here.
        callBackVideoDataFailure.invoke(exception)
    }
}
