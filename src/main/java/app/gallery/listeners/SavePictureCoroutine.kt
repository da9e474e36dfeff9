/*
 * Saves a bitmap as a PNG under a subfolder of Pictures on the IO dispatcher and reports the
 * outcome through the callbacks, which therefore run on an IO thread. On Android Q and later it
 * goes through MediaStore: it looks for an image with the same display name, and only if none is
 * found does it insert a pending entry, write the bitmap through compressPng and clear the pending
 * flag. Older versions write straight to a file in the public Pictures directory. The failure
 * callback is only ever given null here.
 */
package app.gallery.listeners

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.content.ContentValues
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryMainActivity.savePictureCoroutine(
    item: Gallery, storedBitmap: Bitmap, callBackSavePictureSuccess: (isSuccess: Boolean) -> Unit,
    callBackSavePictureFailure: (exception: Throwable?) -> Unit,folderName:String
) = withContext(Dispatchers.IO) {
    // RELATIVE_PATH and IS_PENDING exist only from Q onward, so older versions take the plain file
    // branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        var pendingUri: Uri?

        val collection =
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        // An image with the same name already stored counts as saved
        val cursor = this@savePictureCoroutine.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media.DISPLAY_NAME),
            "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?",
            arrayOf(item.name),null
        )
        // A null cursor is handled like an empty one, so the image is written rather than assumed
        // to be stored.
        if (cursor == null || cursor.count == 0) {
            val stagedMedia = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, item.name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + folderName
                )
                // While IS_PENDING is 1, other apps don't see the entry, so a half-written image
                // stays hidden until the flag is reset below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            pendingUri = this@savePictureCoroutine.contentResolver.insert(collection, stagedMedia)
            if (pendingUri != null) {
                if (this@savePictureCoroutine.compressPng(
                        storedBitmap,
                        this@savePictureCoroutine.contentResolver.openOutputStream(pendingUri)
                    )
                ) {
                    callBackSavePictureSuccess(true)
                } else {
                    callBackSavePictureFailure(null)
                    this@savePictureCoroutine.contentResolver.delete(pendingUri, null, null)
                }
                // Clearing first makes the update change only IS_PENDING and leave the name, type
                // and path set at insert.
                stagedMedia.clear()
                stagedMedia.put(MediaStore.Images.Media.IS_PENDING, 0)
                this@savePictureCoroutine.contentResolver.update(pendingUri, stagedMedia, null, null)
            } else {
                callBackSavePictureFailure(null)
            }
        }
        else {
                callBackSavePictureSuccess(true)
        }
        // The safe call closes the cursor only when the query returned one.
        cursor?.close()
    } else {
        val imagesDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).toString() + File.separator + folderName
        )

        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }

        // FileOutputStream replaces any existing file with the same name, unlike the Q branch,
        // which skips names already stored.
        val image = File(imagesDir, item.name)
        val fos = FileOutputStream(image)
        if (compressPng(storedBitmap, fos)) {
            callBackSavePictureSuccess(true)
        } else {
            callBackSavePictureFailure(null)
        }
    }
}
