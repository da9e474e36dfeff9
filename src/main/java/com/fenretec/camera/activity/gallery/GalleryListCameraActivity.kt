package com.fenretec.camera.activity.gallery

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ScreenCallbacks
import app.device.PreferencesHelper
import app.device.RecyclerViewTagHelper
import com.fenretec.camera.R
import com.fenretec.camera.activity.viewer.ListCameraViewModelProvider
import com.fenretec.camera.databinding.ActivityGalleryBinding
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.NameNotifIntent
import gallery.adapter.GalleryListCameraAdapter

/**
 * Lists the user's cameras; tapping one opens that camera's gallery.
 */
class GalleryListCameraActivity : AppCompatActivity(), RecyclerViewTagHelper.OnItemClickListener {
    val cameras = ArrayList<Camera>()
    /**
     * The adapter holds this same list, so changes to cameras reach it.
     */
    val galleryListCameraAdapter = GalleryListCameraAdapter(cameras)
    lateinit var mEmptyView: View
    lateinit var llProgressBar: View
    private val viewModel by lazy(ListCameraViewModelProvider(this, null, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.gallery_title)
        mEmptyView = binding.emptyView
        llProgressBar = binding.llProgressBar.llProgressBar
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = galleryListCameraAdapter
        RecyclerViewTagHelper(binding.recyclerView, R.layout.activity_gallery).onItemClickListener = this
        // Throws when no user or user id is stored.
        viewModel.getCameras(PreferencesHelper.getUser(this)!!._id!!).observe(this, ScreenCallbacks(this))
    }

    override fun onItemClick(recyclerView: RecyclerView, position: Int, v: View?) {
        // Stale positions are ignored.
        val camera = cameras.getOrNull(position) ?: return
        startActivity(Intent(this, GalleryActivity::class.java)
            .putExtra(NameNotifIntent.CAMERA_ID.name, camera._id)
            .putExtra(NameNotifIntent.CAMERA_NAME.name, camera.name))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
