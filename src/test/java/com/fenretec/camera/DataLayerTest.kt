package com.fenretec.camera

import api.CameraApi
import app.device.PreferencesHelper
import app.resource.Resource
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.GalleryItem
import com.fenretec.camera.models.User
import com.fenretec.camera.models.Viewer
import io.socket.client.IO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.CacheRepository
import viewmodel.ListCameraViewModel
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var api: CameraApi

    @Before
    fun setUp() {
        Host.startServer()
        api = GlobalContext.get().get()
    }

    private fun newUser(): User = runBlocking {
        val added = api.addUser(User("fb-" + UUID.randomUUID(), "Ann", false))
        assertTrue(added.isSuccessful)
        added.body()!!.user
    }

    @Test
    fun userIsAddedThenFoundAndUnknownIs401() = runBlocking {
        val user = newUser()
        val found = api.getUser(user.idUserFirebase, "")
        assertEquals(user._id, found.body()!!.user._id)
        assertEquals(401, api.getUser("fb-nobody", "").code())
    }

    @Test
    fun cameraUpdateIsPushedToTheUserRoomAndListed() {
        val user = newUser()
        val messages = CopyOnWriteArrayList<String>()
        val socket = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.url_api))
        socket.on("id") { socket.emit("joinRoom", JSONObject().put("nameRoom", user._id)) }
        socket.on("message") { messages.add(it[0].toString()) }
        socket.connect()
        Host.waitFor({ socket.connected() }, 10000)
        Thread.sleep(300)
        val camera = runBlocking { api.addPhone(Camera(user._id, "Hall", true)).data as Camera }
        camera.name = "Garden"
        val updated = runBlocking { api.updatePhone(camera._id, camera, true) }
        assertTrue(updated.isSuccess() && updated.data == camera)
        Host.waitFor({ messages.any { it.contains("CAMERA_UPDATE_INFO") && it.contains("Garden") } }, 10000)
        socket.close()

        val states = CopyOnWriteArrayList<Resource<Any>>()
        GlobalContext.get().get<ListCameraViewModel>().getCameras(user._id).observeForever { states.add(it) }
        Host.waitFor({ states.any { it.status == Resource.Status.SUCCESS } }, 10000)
        assertEquals(Resource.Status.LOADING, states[0].status)
        assertEquals("Garden", (states.last().data as List<*>).filterIsInstance<Camera>().single().name)
    }

    @Test
    fun galleryUploadComesBackThroughSignedUrl() = runBlocking {
        val camera = api.addPhone(Camera(newUser()._id, "Hall", true)).data!!
        val metadata = JSONObject().put("idPhone", camera._id).put("name", "p.jpg").put("typeData", 0).put("nameGroup", "2024_01_01_10_00_00_000")
        val part = MultipartBody.Part.createFormData("upload", "p.jpg", "JPEGDATA".toByteArray().toRequestBody("image/jpeg".toMediaType()))
        assertTrue(api.uploadGalleryItem(metadata.toString().toRequestBody("application/json".toMediaType()), part).isSuccessful)
        val item = api.getGalleryByPhone(camera._id).body()!!.single()
        val signed = api.fetchSignedUrl(item.idPhone, item.url)
        assertTrue(signed.isSuccess())
        assertEquals("JPEGDATA", api.getVideoData(signed.data!!).data!!.string())
        assertTrue(api.deleteItems(arrayListOf(item._id)).getData()!!)
    }

    @Test
    fun galleryItemCachedInRoomReadsBackAndDeletes() = runBlocking(Dispatchers.IO) {
        val cache: CacheRepository = GlobalContext.get().get()
        cache.insert(GalleryItem("c1", "p.jpg", 0, 1, "2024_01_01", "0", "/tmp/p.jpg", "group1"))
        val item = cache.getAll().single()
        assertEquals("group1", item.nameGroup)
        cache.delete(item)
        assertTrue(cache.getAll().isEmpty())
    }

    @Test
    fun storedPhoneJsonComesBackAsCameraOrViewer() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("mitchCamera", 0)
        prefs.edit().putString("phone", """{"_id":"a","idUser":"u","name":"Hall","type":2,"sensitivity":3}""").commit()
        assertEquals(3, (PreferencesHelper.getPhone(context) as Camera).sensitivity)
        prefs.edit().putString("phone", """{"_id":"b","idUser":"u","name":"Me","type":1,"pip":true}""").commit()
        assertTrue((PreferencesHelper.getPhone(context) as Viewer).pip)
    }
}
