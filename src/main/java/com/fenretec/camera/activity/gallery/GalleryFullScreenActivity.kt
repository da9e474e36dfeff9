package com.fenretec.camera.activity.gallery

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.device.DeviceUtils
import app.gallery.listeners.signedUrlCoroutine
import com.bumptech.glide.Glide
import com.fenretec.camera.R
import com.fenretec.camera.databinding.ActivityGalleryFullScreenBinding
import com.fenretec.camera.models.Gallery
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows one gallery item full screen and saves it to the device.
 */
class GalleryFullScreenActivity : GalleryMainActivity() {
    private lateinit var binding: ActivityGalleryFullScreenBinding
    private lateinit var item: Gallery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryFullScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setProgressBarLayout(binding.llProgressBar.llProgressBar)
        setLoadingTextView(binding.llProgressBar.textViewLoading)
        // Throws if the "galleryItem" extra is missing.
        item = intent.getSerializableExtra("galleryItem") as Gallery
        supportActionBar!!.title = DeviceUtils.formatDate(item.date ?: "")
        binding.buttonSave.setOnClickListener { if (hasStoragePermission()) save() else requestStoragePermission() }
        val url = item.mSignedURL
        // Uses the item's signed URL if present, otherwise fetches one and shows it on the UI
        // thread.
        if (url != null) show(url)
        else GlobalScope.launch { signedUrlCoroutine(item, { runOnUiThread { show(it) } }, { GlobalScope.launch { GalleryFullScreenErrorToast(this@GalleryFullScreenActivity).show() } }) }
    }

    private fun show(url: String) {
        // typeData 1 plays in the video view; any other value loads as an image.
        if (item.typeData == 1) {
            binding.imageViewFullScreen.visibility = View.GONE
            binding.videoViewFullScreen.visibility = View.VISIBLE
            binding.videoViewFullScreen.setVideoURI(Uri.parse(url))
            binding.videoViewFullScreen.start()
        } else if (!isDestroyed) Glide.with(this).load(url).into(binding.imageViewFullScreen)
    }

    private fun save() {
        getProgressBarLayout().visibility = View.VISIBLE
        // A single item needs no count text.
        getLoadingTextView().visibility = View.GONE
        // Grouped items go into a subfolder named after the group.
        val folder = getString(R.string.folder_save) + if (item.nameGroup.isNullOrEmpty()) "" else "/" + item.nameGroup
        if (item.typeData == 1) downloadGalleryItem(item, folder,
            { GlobalScope.launch { GalleryFullScreenVideoDownloadJob(this@GalleryFullScreenActivity).run() } },
            { GlobalScope.launch { GalleryFullScreenUnknownDownloadJob(this@GalleryFullScreenActivity).run() } })
        else loadGalleryImage(item, folder,
            { GlobalScope.launch { GalleryFullScreenDownloadJob(this@GalleryFullScreenActivity).run() } },
            { GlobalScope.launch { GalleryFullScreenDownloadErrorJob(this@GalleryFullScreenActivity).run() } })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (hasStoragePermission()) save()
            else GlobalScope.launch { displayMessage(getString(R.string.permission_write_refused)) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen; the event still goes to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
