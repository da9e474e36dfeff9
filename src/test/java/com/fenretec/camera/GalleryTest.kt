package com.fenretec.camera

import android.content.DialogInterface
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import api.CameraApi
import app.callbacks.ScreenCallbacks
import com.fenretec.camera.activity.gallery.GalleryMainActivity
import app.resource.Resource
import com.fenretec.camera.activity.gallery.GalleryActivity
import com.fenretec.camera.activity.gallery.GalleryFullScreenActivity
import com.fenretec.camera.activity.gallery.GalleryListCameraActivity
import com.fenretec.camera.activity.gallery.GalleryViewDetectionActivity
import com.fenretec.camera.models.DateGalleryItem
import com.fenretec.camera.models.GroupGalleryItem
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Pick a camera, browse its gallery by date and group, download, delete, full screen. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: CameraApi
    private lateinit var camera: String

    @Before
    fun setUp() {
        Host.startServer()
        api = GlobalContext.get().get()
        // Host.addCamera names every camera "Hall", and openGallery checks that name.
        camera = Host.account(true) {}[1].getString("_id")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Both images share one nameGroup, so they show as a group of two. The video has none.
        // typeData is 0 for the images and 1 for the video.
        upload("a.png", 0, "2024_05_01_10_00_00_000", "2024_05_01_10_00_00_000", png)
        upload("b.png", 0, "2024_05_01_10_00_01_000", "2024_05_01_10_00_00_000", png)
        upload("v.mp4", 1, "2024_05_01_11_00_00_000", null, "VIDEO".toByteArray())
    }

    private fun upload(name: String, typeData: Int, date: String, group: String?, bytes: ByteArray) = runBlocking {
        val meta = JSONObject().put("idPhone", camera).put("name", name).put("typeData", typeData).put("date", date)
        if (group != null) meta.put("nameGroup", group)
        val part = MultipartBody.Part.createFormData("upload", name, bytes.toRequestBody("application/octet-stream".toMediaType()))
        assertTrue(api.uploadGalleryItem(meta.toString().toRequestBody("application/json".toMediaType()), part).isSuccessful)
    }

    private fun tap(rv: RecyclerView, position: Int, long: Boolean = false) {
        // A RecyclerView binds view holders only after layout, so it is measured and laid out at a
        // fixed 1080x1920 first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val view = rv.findViewHolderForAdapterPosition(position)!!.itemView
        if (long) view.performLongClick() else view.performClick()
    }

    private fun toast(id: Int) = Host.waitFor({ ShadowToast.getTextOfLatestToast() == app.getString(id) }, 20000)

    private fun openGallery(): GalleryActivity {
        val list = Robolectric.buildActivity(GalleryListCameraActivity::class.java).setup().get()
        Host.waitFor({ list.cameras.isNotEmpty() }, 20000)
        assertEquals("Hall", list.cameras.single().name)
        tap(list.findViewById<RecyclerView>(R.id.recycler_view)!!, 0)
        val gallery = Host.next(20000) as GalleryActivity
        // Three entries: a date header, the video, and the group of both images.
        Host.waitFor({ GalleryActivity.listOfView.size == 3 }, 20000)
        return gallery
    }

    @Test
    fun galleryShowsDateAndGroupThenGroupDownloadsAndDeletes() {
        val gallery = openGallery()
        val shown = GalleryActivity.listOfView
        assertTrue(shown[0] is DateGalleryItem)
        assertEquals(3, (shown[0] as DateGalleryItem).nbItemsInGroup)
        assertEquals("v.mp4", shown[1].name)
        assertEquals(2, (shown[2] as GroupGalleryItem).listGallery.size)
        // Delivering the same images again must not add entries. The count stays 3.
        ScreenCallbacks(gallery).onChanged(Resource(Resource.Status.SUCCESS, GalleryActivity.images, null))
        assertEquals(3, GalleryActivity.listOfView.size)

        tap(gallery.binding.recyclerView, 2)
        val group = Host.next(20000) as GalleryViewDetectionActivity
        assertEquals(2, GalleryViewDetectionActivity.groupItems.size)
        group.onOptionsItemSelected(RoboMenuItem(R.id.item_download))
        // With nothing selected, download must not start, so no progress is shown.
        assertNotEquals(View.VISIBLE, group.getProgressBarLayout().visibility)

        group.onOptionsItemSelected(RoboMenuItem(R.id.item_select_all))
        group.onOptionsItemSelected(RoboMenuItem(R.id.item_download))
        toast(R.string.save_data_ok)
        // The shadow resolver records each MediaStore insert, so the saved file names can be read
        // back.
        val saved = shadowOf(app.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
        assertTrue(saved.containsAll(listOf("a.png", "b.png")))

        group.onOptionsItemSelected(RoboMenuItem(R.id.item_select_all))
        group.onOptionsItemSelected(RoboMenuItem(R.id.item_delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming deletion ends the group screen. The server then holds only the video.
        Host.waitFor({ group.isFinishing }, 20000)
        assertEquals(listOf("v.mp4"), runBlocking { api.getGalleryByPhone(camera).body()!!.map { it.name } })
    }

    @Test
    fun videoOpensFullScreenAndIsSavedAndLongPressSelects() {
        val gallery = openGallery()
        tap(gallery.binding.recyclerView, 1)
        val full = Host.next(20000) as GalleryFullScreenActivity
        full.findViewById<View>(R.id.button_save)!!.performClick()
        toast(R.string.save_video_ok)
        assertTrue(shadowOf(app.contentResolver).insertStatements.any {
            // The video must go to the Video collection of the primary external volume, under its
            // own name.
            it.uri.toString().startsWith(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()) &&
                it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == "v.mp4"
        })

        tap(gallery.binding.recyclerView, 2, long = true)
        // A long press enters selection mode and selects the whole group as one entry of two
        // items.
        assertTrue(GalleryMainActivity.isBusy)
        assertEquals(2, (GalleryMainActivity.galleryList.single() as GroupGalleryItem).listGallery.size)
        gallery.onOptionsItemSelected(RoboMenuItem(R.id.item_download))
        toast(R.string.save_data_ok)
    }
}
