package com.fenretec.camera.activity.gallery

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ScreenCallbacks
import app.device.RecyclerViewTagHelper
import app.gallery.listeners.DeleteConfirmListener
import com.fenretec.camera.R
import com.fenretec.camera.activity.viewer.ListCameraViewModelProvider
import com.fenretec.camera.databinding.ActivityGalleryBinding
import com.fenretec.camera.models.DateGalleryItem
import com.fenretec.camera.models.Gallery
import com.fenretec.camera.models.GroupGalleryItem
import com.fenretec.camera.models.NameNotifIntent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gallery.adapter.GalleryAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sorting.GalleryDateComparator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Gallery grid for one camera: day headers, named groups, multi-select, download and delete.
 */
class GalleryActivity : GalleryMainActivity(), RecyclerViewTagHelper.OnItemClickListener, RecyclerViewTagHelper.OnItemLongClickListener {
    lateinit var binding: ActivityGalleryBinding
    private val adapter by lazy { GalleryAdapter(listOfView, repository, this) }
    private val viewModel by lazy(ListCameraViewModelProvider(this, null, null))
    private var idPhone: String? = null

    companion object {
        /**
         * Kept in the companion, so listOfView outlives the activity and is shared with the
         * adapter.
         */
        var images: ArrayList<*> = ArrayList<Gallery>()
        val listOfView = ArrayList<Gallery>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = intent.getStringExtra(NameNotifIntent.CAMERA_NAME.name) ?: getString(R.string.gallery_title)
        idPhone = intent.getStringExtra(NameNotifIntent.CAMERA_ID.name)
        setProgressBarLayout(binding.llProgressBar.llProgressBar)
        setLoadingTextView(binding.llProgressBar.textViewLoading)
        // Clears entries left by a previous instance before the adapter attaches.
        listOfView.clear()
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Three columns; a day header spans the full row, every other tile takes one cell.
            override fun getSpanSize(position: Int) = if (listOfView[position] is DateGalleryItem) 3 else 1
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        val tagHelper = RecyclerViewTagHelper(binding.recyclerView, R.layout.card_view_gallery)
        tagHelper.onItemClickListener = this
        tagHelper.onItemLongClickListener = this
        loadGallery()
    }

    /**
     * Reloads when the screen is shown again, e.g. after a change made on a detail screen.
     */
    override fun onRestart() {
        super.onRestart()
        loadGallery()
    }

    fun loadGallery() {
        val id = idPhone
        // Without a camera id only the empty view is shown.
        if (id == null) binding.emptyView.visibility = View.VISIBLE
        else viewModel.getGallery(id).observe(this, ScreenCallbacks(this))
    }

    fun progressLayout(): View = getProgressBarLayout()

    /**
     * Rebuilds the list newest first: one header per day, ungrouped items one by one, and each
     * named group once.
     */
    fun displayImages(list: ArrayList<*>) {
        listOfView.clear()
        val groups = HashMap<String, GroupGalleryItem>()
        var header: DateGalleryItem? = null
        // Entries that are not Gallery are dropped before sorting.
        for (item in list.filterIsInstance<Gallery>().sortedWith(GalleryDateComparator.reversed())) {
            val day = try {
                // The first ten characters are parsed as yyyy_MM_dd and shown as a long local
                // date; on failure the raw date, or empty, is used.
                DateFormat.getDateInstance(DateFormat.LONG).format(SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).parse(item.date!!.take(10))!!)
            } catch (e: Exception) { item.date ?: "" }
            // A header is added only when the day changes, which relies on the date sort above.
            if (header == null || header.date != day) header = DateGalleryItem(day).also { listOfView.add(it) }
            // The header counts every item of the day, grouped ones included.
            header.nbItemsInGroup++
            header.listGallery.add(item)
            val name = item.nameGroup
            if (name.isNullOrEmpty()) listOfView.add(item)
            else groups.getOrPut(name) { GroupGalleryItem(name, ArrayList()).also { listOfView.add(it) } }.listGallery.add(item)
        }
        binding.emptyView.visibility = if (listOfView.isEmpty()) View.VISIBLE else View.GONE
        // The old selection is dropped because positions no longer match.
        exitSelectionMode(true)
    }

    override fun onItemClick(recyclerView: RecyclerView, position: Int, v: View?) {
        // Stale positions are ignored.
        val item = listOfView.getOrNull(position) ?: return
        when {
            item is DateGalleryItem -> return
            // In selection mode a tap toggles the item instead of opening it.
            isBusy -> toggle(item)
            item is GroupGalleryItem -> startActivity(Intent(this, GalleryViewDetectionActivity::class.java)
                .putExtra("galleryItem", GroupGalleryItem(item.nameGroup, ArrayList(item.listGallery))))
            else -> startActivity(Intent(this, GalleryFullScreenActivity::class.java).putExtra("galleryItem", item))
        }
    }

    override fun onItemLongClick(recyclerView: RecyclerView, position: Int, v: View?): Boolean {
        val item = listOfView.getOrNull(position)
        // A long press only starts selection; headers are never selectable and the press is not
        // consumed while selecting.
        if (item == null || item is DateGalleryItem || isBusy) return false
        isBusy = true
        toggle(item)
        return true
    }

    private fun toggle(item: Gallery) {
        if (galleryList.contains(item)) galleryList.remove(item) else galleryList.add(item)
        pendingCount = galleryList.size
        supportActionBar!!.subtitle = pendingCount.toString()
        // Deselecting the last item leaves selection mode.
        if (pendingCount == 0) exitSelectionMode(true) else adapter.notifyDataSetChanged()
    }

    fun exitSelectionMode(updateAdapter: Boolean) {
        galleryList.clear()
        pendingCount = 0
        isBusy = false
        supportActionBar?.subtitle = null
        if (updateAdapter) adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_gallery_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_download -> if (hasStoragePermission()) download() else requestStoragePermission()
            R.id.item_delete -> if (galleryList.isNotEmpty()) {
                val ids = ArrayList<String>()
                // A group expands into all its members' ids; an item without an id throws.
                galleryList.forEach { if (it is GroupGalleryItem) it.listGallery.forEach { g -> ids.add(g._id!!) } else ids.add(it._id!!) }
                MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.item_gallery_delete_title))
                    .setMessage(getString(R.string.item_gallery_data_delete_info))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_yes), DeleteConfirmListener(this, ids))
                    .setNegativeButton(getString(R.string.dialog_no), null)
                    .show()
            }
            R.id.item_select_all -> {
                galleryList.clear()
                // Select all skips headers; an empty list leaves selection mode off.
                galleryList.addAll(listOfView.filter { it !is DateGalleryItem })
                isBusy = galleryList.isNotEmpty()
                pendingCount = galleryList.size
                supportActionBar!!.subtitle = pendingCount.toString()
                adapter.notifyDataSetChanged()
            }
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    private fun download() {
        // Counts files, not tiles: 2 single items plus a group of 3 gives 5.
        val total = galleryList.sumOf { if (it is GroupGalleryItem) it.listGallery.size else 1 }
        if (total == 0) return
        getProgressBarLayout().visibility = View.VISIBLE
        getLoadingTextView().visibility = View.VISIBLE
        getLoadingTextView().text = "0/$total"
        // A copy of the selection, so later changes to it do not affect the running download.
        downloadAllItems(ArrayList(galleryList), getString(R.string.folder_save)) { downloaded, failed, processed ->
            lifecycleScope.launch {
                if (failed != 0) downloadItemsJob(this@GalleryActivity, downloaded, total, failed)
                else downloadItemsDefaultJob(this@GalleryActivity, downloaded, total)
            }
            // The final step runs once all items are processed: every item failed goes to
            // actionDownloadJob, otherwise GalleryActivityDownloadJob.
            if (processed == total) GlobalScope.launch {
                if (failed != total) GalleryActivityDownloadJob(this@GalleryActivity).run() else actionDownloadJob(this@GalleryActivity)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once permission is granted the download starts without a second tap.
        if (requestCode == permissionRequestCode) {
            if (hasStoragePermission()) download()
            else GlobalScope.launch { displayMessage(getString(R.string.permission_write_refused)) }
        }
    }

    override fun onBackPressed() {
        // Back first leaves selection mode, then leaves the screen.
        if (isBusy) exitSelectionMode(true) else super.onBackPressed()
    }
}
