/*
 * Base activity that saves remote gallery items to local folders and deletes them through the
 * injected CameraApi, reporting results through callbacks. Images take two steps: a signed URL is
 * fetched if the item lacks one, then Glide loads the bitmap into a GalleryImageTarget. Videos
 * take two steps as well: the data is fetched as a ResponseBody, then handed to
 * DownloadImageCoroutine. downloadAllItems spreads these calls over a list and keeps running
 * success and failure counts. The progress layout and loading text view are lateinit, so their
 * setters must run before displayMessage or the getters are used.
 */
package com.fenretec.camera.activity.gallery

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import api.CameraApi
import app.gallery.listeners.DownloadImageCoroutine
import app.gallery.listeners.GalleryImageTarget
import app.gallery.listeners.signedUrlCoroutine
import app.gallery.listeners.videoDataCoroutine
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.fenretec.camera.R
import com.fenretec.camera.models.DateGalleryItem
import com.fenretec.camera.models.Gallery
import com.fenretec.camera.models.GroupGalleryItem
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger

open class GalleryMainActivity : AppCompatActivity() {
    internal val repository: CameraApi by inject()

    // Permission
    protected val permissionRequestCode = 50

    var pendingCount = 0

    private lateinit var llProgressBar: ConstraintLayout
    private lateinit var textViewLoading: MaterialTextView
    companion object {
        var isBusy: Boolean = false
        val instance: GalleryMainActivity? = null
        val galleryList: ArrayList<Gallery> = ArrayList()
    }



    /**
     * Returns false when the stream is null or compression throws. The stream is closed before
     * returning in every case, so callers cannot write to it afterwards. PNG is lossless, so the
     * quality value 100 has no effect on the output.
     */
    fun compressPng(bmp: Bitmap, fileOutputStream: OutputStream?): Boolean {
        var isSuccess = false
        if (fileOutputStream != null) {
            try {
                isSuccess =  bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                fileOutputStream.close()
            }
        }
        return isSuccess

    }

    /**
     * Toasts and view changes must happen on the main thread, so this can be called from any
     * coroutine. It throws if setProgressBarLayout has not been called yet.
     */
    suspend fun displayMessage(message: String) {
        withContext(Dispatchers.Main) {
            Toast.makeText(this@GalleryMainActivity, message, Toast.LENGTH_SHORT).show()
            llProgressBar.visibility = View.GONE
        }
    }


    fun loadGalleryImage(
        galleryItem: Gallery,
        nameFolder: String,
        onImageLoaded: (Boolean) -> Unit,
        onImageLoadError: (Throwable?) -> Unit
    ) {
        // runOnUiThread is needed because this callback can be invoked from a GlobalScope
        // coroutine, and Glide must attach a target on the main thread.
        val onSignUrlLoaded: (String) -> Unit = { url -> runOnUiThread {
            Glide.with(this)
                .asBitmap()
                .load(url)
                .into(GalleryImageTarget(onImageLoadError, this, galleryItem, onImageLoaded, nameFolder)) }
        }

        val onSignUrlError: (Throwable?) -> Unit = {
            onImageLoadError(it)
        }

        // The signed URL is fetched first when the item does not have one yet
        if (galleryItem.mSignedURL == null) {
            // Only the signed URL lookup runs in the background. When the item already has a URL,
            // Glide starts at once on the calling thread.
            GlobalScope.launch {
                signedUrlCoroutine(galleryItem, onSignUrlLoaded, onSignUrlError)
            }
        } else {
            onSignUrlLoaded(galleryItem.mSignedURL)
        }

    }


    fun downloadGalleryItem(
        galleryItem: Gallery,
        nameFolder: String,
        onDownloadSuccess: (Boolean) -> Unit,
        onDownloadError: (Throwable?) -> Unit
    ) {
        // This is the second stage: it runs only after videoDataCoroutine delivers the body, and
        // it saves that body in a new coroutine.
        val onVideoItemLoadedSuccess: (ResponseBody) -> Unit = { videoItem ->
            GlobalScope.launch {
                DownloadImageCoroutine(this@GalleryMainActivity, galleryItem, videoItem, onDownloadSuccess,onDownloadError, nameFolder)
            }
        }

        val onVideoItemLoadedFailed: (Throwable?) -> Unit = {
            onDownloadError(it)
        }

        GlobalScope.launch {
            videoDataCoroutine(
                galleryItem,
                onVideoItemLoadedSuccess,
                onVideoItemLoadedFailed
            )
        }
    }




    fun deleteItemGallery(
        mDeletedItemList: ArrayList<String>,
        onSuccess: (Boolean) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {


        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = repository.deleteItems(mDeletedItemList)
                    // A response that is not successful counts as a plain false result, not a
                    // failure. A null data value makes !! throw, and the catch sends that to
                    // onFailure.
                    val isSuccess = if (response.isSuccessful) response.getData()!! else false
                    // Both callbacks run on the IO dispatcher, so a caller must switch to the main
                    // thread before touching views.
                    onSuccess(isSuccess)
                } catch (e: Exception) {
                    onFailure(e)
                }
            }
        }
    }

    fun getProgressBarLayout(): ConstraintLayout = llProgressBar

    fun getLoadingTextView(): MaterialTextView = textViewLoading

    /**
     * onComplete fires once per finished item, not once at the end. For example, with three items
     * where the second fails, the calls are (1,0,1), (1,1,2) and then (2,1,3). A caller must
     * compare total with its own expected count, which excludes date headers, counts each group
     * child, and never counts items whose typeData is neither 0 nor 1.
     */
    fun downloadAllItems(listGalleryItem: ArrayList<Gallery>, nameFolder: String, onComplete: (downloaded: Int, failed: Int, total: Int) -> Unit ) {
        // Atomic counters are used because the callbacks can fire from different threads at the
        // same time.
        val downloadedCount = AtomicInteger(0)
        val failedCount = AtomicInteger(0)

        val onImageItemsLoadSuccess: (Boolean) -> Unit = {
            val downloaded = downloadedCount.incrementAndGet()
            val failed = failedCount.get()
            val total = downloaded + failed

            onComplete(downloaded, failed, total)
        }

        val onImageItemsDownloadError: (Throwable?) -> Unit = {
            val failed = failedCount.incrementAndGet()
            val downloaded = downloadedCount.get()
            val total = downloaded + failed

            onComplete(downloaded, failed, total)
        }

        for (galleryItem in listGalleryItem) {

            if (galleryItem is DateGalleryItem) continue

            if (galleryItem is GroupGalleryItem) {

                for (item in galleryItem.listGallery) {

                    // Group children are saved under the folder_save string plus their own
                    // nameGroup, and the nameFolder argument is ignored for them.
                    val folderPath = getString(R.string.folder_save) + "/" + item.nameGroup

                    // typeData 0 is loaded as a bitmap, 1 is downloaded as data
                    when (item.typeData) {
                        0 -> loadGalleryImage(item, folderPath, onImageItemsLoadSuccess, onImageItemsDownloadError)
                        1 -> downloadGalleryItem(item,folderPath, onImageItemsLoadSuccess, onImageItemsDownloadError)
                    }
                }


            } else {
                when (galleryItem.typeData) {
                    0 -> loadGalleryImage(galleryItem, nameFolder, onImageItemsLoadSuccess, onImageItemsDownloadError)
                    1 -> downloadGalleryItem(galleryItem,nameFolder, onImageItemsLoadSuccess, onImageItemsDownloadError)
                }
            }

        }
    }


    fun setProgressBarLayout(layout: ConstraintLayout) {
        llProgressBar = layout
    }

    fun setLoadingTextView(textView: MaterialTextView) {
        textViewLoading = textView
    }

    fun requestStoragePermission(){
        val permissions = arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray()
        ActivityCompat.requestPermissions(this,permissions, permissionRequestCode)
    }


    fun hasStoragePermission(): Boolean{
        // Returns true on any SDK above P without checking the write permission at all.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

}
