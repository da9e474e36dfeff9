/*
 * Shows the items of one GroupGalleryItem, read from the intent extra "galleryItem", in a
 * three-column grid, and lets the user select items to download or delete. The companion field
 * groupItems holds the list the adapter draws. The inherited galleryList holds the selected
 * subset, and pendingCount mirrors its size in the toolbar subtitle. exitSelectionMode is the
 * single reset path: it clears the selection, rebuilds the menu and restores the time subtitle.
 * onCreate must set groupGalleryItem and groupItems before the adapter is first used or any
 * download or reset runs. A banner ad is added only for non-premium users when ads are enabled.
 */
package com.fenretec.camera.activity.gallery

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.applovin.mediation.ads.MaxAdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.R
import com.fenretec.camera.models.Gallery
import com.fenretec.camera.models.GroupGalleryItem
import com.fenretec.camera.models.User
import gallery.adapter.GalleryAdapter
import api.CameraApi
import com.fenretec.camera.databinding.ActivityGalleryViewDetectionBinding
import app.gallery.listeners.DeleteConfirmListener
import app.gallery.listeners.DetectionItemClickListener
import app.gallery.listeners.DetectionItemLongClickListener
import app.device.RecyclerViewTagHelper
import sorting.GalleryDateComparator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

class GalleryViewDetectionActivity : GalleryMainActivity(){

    private  lateinit var binding: ActivityGalleryViewDetectionBinding
    private lateinit var toolbar: MaterialToolbar

    private val dataSource: CameraApi by inject()
    /**
     * The adapter is built on the first getGalleryAdapter call and keeps the list groupItems
     * points to at that moment, so onCreate reassigns groupItems before it sets rvGallery's
     * adapter; in the other order the grid would keep the previous list.
     */
    private val adapter: GalleryAdapter by lazy {
        GalleryAdapter(groupItems, dataSource, this)
    }


    private lateinit var groupGalleryItem: GroupGalleryItem


    private var adView: MaxAdView? = null
    private var bannerContainer: LinearLayoutCompat? = null

    /**
     * Companion fields are shared by every instance and outlive the activity; the onResume check
     * and the clear in onDestroy depend on that.
     */
    companion object{
        var shouldReloadOnResume = false
        var groupItems = ArrayList<Gallery>()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_gallery_main, menu)


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.item_download -> {

                if(hasStoragePermission()){
                    showDownloadProgress()
                }else{
                    requestStoragePermission()
                }

            }
            R.id.item_delete -> {
                getLoadingTextView().visibility = View.GONE

                // The delete listener receives only ids, one per selected item; the !! throws if
                // any selected item has a null _id.
                val idList = ArrayList<String>()
                galleryList.forEach{
                    idList.add(it._id!!)
                }

                val aboutMessage =  getString(R.string.item_gallery_data_delete_info)

                val aboutBuilder = MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.item_gallery_delete_title))
                aboutBuilder.setMessage(aboutMessage)
                aboutBuilder.setCancelable(false)
                aboutBuilder.setPositiveButton(
                    getString(R.string.dialog_yes),
                    DeleteConfirmListener(this, idList)
                )
                aboutBuilder.setNegativeButton(getString(R.string.dialog_no), null)
                aboutBuilder.show()
            }
            R.id.item_select_all->{
                // Clearing first keeps items that are already selected from being added twice;
                // e.g. with 2 of 7 items selected, both the list and pendingCount become 7.
                galleryList.clear()
                pendingCount = groupItems.size
                galleryList.addAll(groupItems)
                getGalleryAdapter().notifyDataSetChanged()
                supportActionBar!!.subtitle = pendingCount.toString()
            }
            android.R.id.home -> onBackPressed()
        }

        return true
    }


    private fun showDownloadProgress(){
        // With nothing selected, no progress is shown and no download starts.
        if (galleryList.isEmpty()) return
        getProgressBarLayout().visibility = View.VISIBLE
        getLoadingTextView().visibility = View.VISIBLE

        val total = galleryList.size
        getLoadingTextView().text = "0/$total"

        // Files go to a subfolder named after the group, under the folder_save string.
        val folder = "${getString(R.string.folder_save)}/${groupGalleryItem.nameGroup}"
        // The final job runs once the reported count reaches the total
        downloadAllItems(galleryList, folder) { position, result, success ->
            if (result == null || result != 0) {
                // A null or non-zero result goes to downloadItemsJob with that result, while a
                // result of 0 goes to the default job; both get the position and total for the
                // progress text.
                CoroutineScope(Dispatchers.Main).launch { downloadItemsJob(this@GalleryViewDetectionActivity, position, total, result) }
            } else {
                CoroutineScope(Dispatchers.Main).launch { downloadItemsDefaultJob(this@GalleryViewDetectionActivity, position, total) }
            }

            // With total 4 and success 4, a result of 4 runs GalleryViewDetectionDownloadJob,
            // while a result of 3 or null runs GalleryActionDownloadCoroutine.
            if (success != null && success == total) {
                if(result == null || total != result) GlobalScope.launch { GalleryActionDownloadCoroutine() }
                else GlobalScope.launch { GalleryViewDetectionDownloadJob(this@GalleryViewDetectionActivity).run() }
            }
        }

    }

    /**
     * Resets the selection state and the menu; onDestroy passes false because the grid is no
     * longer shown.
     */
    fun exitSelectionMode(updateAdapter: Boolean){
        galleryList.clear()
        pendingCount = 0
        isBusy = false
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.menu_gallery_main)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // nameGroup must parse as yyyy_MM_dd_HH_mm_ss_SSS or parse throws; only the HH:mm:ss part
        // is shown.
        supportActionBar!!.subtitle = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
            SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).parse(groupGalleryItem.nameGroup!!)!!
        )

        if(updateAdapter) getGalleryAdapter().notifyDataSetChanged()
    }

    /**
     * Adds or removes the tapped item and moves pendingCount by one; e.g. with 1 item selected,
     * tapping it again gives 0, which leaves selection mode.
     */
    fun toggleSelection(position: Int){
        pendingCount = if (!galleryList.contains(groupItems[position])){
            galleryList.add(groupItems[position])
            pendingCount + 1
        } else {
            galleryList.remove(groupItems[position])
            pendingCount - 1
        }

        supportActionBar!!.subtitle = pendingCount.toString()

        if (pendingCount == 0) exitSelectionMode(updateAdapter = true)
    }

    override fun onBackPressed() {
        // isBusy marks selection mode, so Back first leaves selection and only a second press
        // closes the screen.
        if (isBusy) {
            exitSelectionMode(updateAdapter = true)
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGalleryViewDetectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar
        setSupportActionBar(toolbar)

        if(intent.extras != null){
            // groupItems now points at the same list object as groupGalleryItem.listGallery, so
            // later changes to one show in the other.
            groupGalleryItem = intent.getSerializableExtra("galleryItem") as GroupGalleryItem
            groupItems = groupGalleryItem.listGallery
            supportActionBar!!.subtitle = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
                SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).parse(groupGalleryItem.nameGroup!!)!!
            )
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        setProgressBarLayout(binding.llProgressBar.llProgressBar)
        setLoadingTextView(binding.llProgressBar.textViewLoading)

        // Sorts the list in place, before the adapter first draws it.
        if(groupItems.size > 1) Collections.sort(groupItems, GalleryDateComparator)

        binding.rvGallery.let {
            it.layoutManager = GridLayoutManager(this, 3)
            it.adapter = getGalleryAdapter()

            // Reuses a helper already stored in the RecyclerView's tag under the card layout id
            // and creates one only when none is found.
            var recyclerViewTagHelper: RecyclerViewTagHelper? = it.getTag(R.layout.card_view_gallery) as? RecyclerViewTagHelper
            if (recyclerViewTagHelper == null) {
                recyclerViewTagHelper = RecyclerViewTagHelper(
                    it,
                    R.layout.card_view_gallery,
                )
            }

            // Both listeners receive this activity so taps can call toggleSelection and the other
            // selection methods.
            recyclerViewTagHelper.onItemClickListener = DetectionItemClickListener(this)
            recyclerViewTagHelper.onItemLongClickListener = DetectionItemLongClickListener(this)

        }

        val sharedPref = getSharedPreferences(
            "mitchCamera",
            Context.MODE_PRIVATE
        )
        // The user is stored as JSON under "user" in the private "mitchCamera" preferences and is
        // read back with Gson.
        val userString = sharedPref.getString("user", null)
        val user =  if(userString != null) Gson().fromJson(userString, User::class.java) else null

        // The banner is created, shown and loaded only for a non-premium user while ads are
        // enabled.
        if (!user!!.isPremium && MyAppMitchCamera.adsEnabled) {

                val adUnitId = getString(R.string.ads_id_banner_1)
                adView = MaxAdView(adUnitId, this)

                bannerContainer = binding.bannerContainer
                bannerContainer?.visibility = View.VISIBLE

                bannerContainer?.addView(adView)
                adView?.loadAd()

        }


    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
        exitSelectionMode(updateAdapter = false)
        // groupItems is shared through the companion object, so it is cleared here; because it is
        // the same object as groupGalleryItem.listGallery, that list empties too.
        groupItems.clear()
    }

    override fun onResume() {
        super.onResume()

        // The flag is reset before acting, so each request causes a single reload; an empty list
        // closes the screen because nothing is left to show.
        if(shouldReloadOnResume){
            shouldReloadOnResume = false
            if(groupItems.isEmpty()) finish() else getGalleryAdapter().notifyDataSetChanged()
        }
    }

    fun getGalleryAdapter(): GalleryAdapter{
        return adapter
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the storage request is handled: if permission is now granted, the download
        // restarts; otherwise the refusal message is shown on the main thread.
        if(requestCode == permissionRequestCode){
            if(hasStoragePermission()){
                showDownloadProgress()
            }else{
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        displayMessage(getString(R.string.permission_write_refused))
                    }
                }

            }
        }

    }
}
