/*
 * Asks the repository on the IO dispatcher for a signed URL built from the item's idPhone and url.
 * A successful result is cached in item.mSignedURL and passed to the success callback. An
 * unsuccessful result gives the failure callback null, and a thrown exception gives it the
 * exception.
 */
package app.gallery.listeners

import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryMainActivity.signedUrlCoroutine(
    item: Gallery, callBackSignedUrlSuccess: (signedUrl: String) -> Unit,
    callBackSignedUrlFailure: (exception: Throwable?) -> Unit,
) = withContext(Dispatchers.IO) {
    try {
        val result =  repository.fetchSignedUrl(item.idPhone,item.url)

        when {
            result.isSuccess() -> {
                item.mSignedURL = result.data as String
                callBackSignedUrlSuccess.invoke(result.data as String)

            }

            else -> {
                callBackSignedUrlFailure.invoke(null)
            }
        }
    } catch (exception: Exception) {
        // The callbacks run inside the try, so an exception thrown by the success callback also
        // reaches the failure callback.
        callBackSignedUrlFailure.invoke(exception)
    }
}
