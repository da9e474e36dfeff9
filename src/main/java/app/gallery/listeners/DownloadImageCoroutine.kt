package app.gallery.listeners

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import com.fenretec.camera.models.Gallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

/**
 * Saves the body as an mp4 named item.name under Movies/folderName. Runs on IO, and the callbacks
 * are called on that thread.
 */
suspend fun DownloadImageCoroutine(
    activity: GalleryMainActivity, item: Gallery, body: ResponseBody,
    onSuccess: (Boolean) -> Unit, onError: (Throwable?) -> Unit, folderName: String
) = withContext(Dispatchers.IO) {
    try {
        // From API 29 the file goes through MediaStore with a relative path. Older versions write
        // to public storage directly.
        val out = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, item.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + folderName)
            }
            val uri = activity.contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
            uri?.let { activity.contentResolver.openOutputStream(it) }
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), folderName)
            dir.mkdirs()
            FileOutputStream(File(dir, item.name))
        }
        // A failed insert or unopened stream reports onError(null).
        if (out == null) onError(null) else {
            // Both streams close even if the copy throws, and the exception reaches onError.
            out.use { body.byteStream().use { input -> input.copyTo(it) } }
            onSuccess(true)
        }
    } catch (e: Exception) {
        onError(e)
    }
}
