package com.fenretec.camera

import api.CameraApi
import api.PhoneTypeAdapter
import app.device.PreferencesHelper
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.activity.viewer.ViewerCameraAlarmSettingsActivity
import com.fenretec.camera.activity.viewer.ViewerCameraInfoActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.ItemPhoneViewerData
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.User
import com.fenretec.camera.models.Viewer
import com.google.gson.GsonBuilder
import io.socket.client.IO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import android.content.DialogInterface
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ViewerListTest {
    private lateinit var api: CameraApi
    private lateinit var user: User

    @Before
    fun setUp() {
        Host.startServer()
        api = GlobalContext.get().get()
        val app = RuntimeEnvironment.getApplication()
        user = runBlocking { api.addUser(User("fb-" + UUID.randomUUID(), "Ann", false)).body()!!.user }
        PreferencesHelper.saveUser(app, user)
        val viewer = runBlocking { api.addPhone(Viewer(user._id, "Phone")).data!! }
        val gson = GsonBuilder().registerTypeAdapter(Phone::class.java, PhoneTypeAdapter()).create()
        app.getSharedPreferences("mitchCamera", 0).edit().putString("phone", gson.toJson(viewer, Phone::class.java)).commit()
    }

    private fun addCamera(name: String) = runBlocking {
        api.addPhone(Camera(user._id, name, true).apply { localTime = "2024_01_02_03_04_05_000" }).data as Camera
    }

    private fun cameras(a: ListCameraActivity) = a.items.filterIsInstance<ItemPhoneViewerData>().map { it.camera }

    @Test
    fun listFollowsTheServer() {
        val hall = addCamera("Hall")
        val a = Robolectric.buildActivity(ListCameraActivity::class.java).setup().get()
        Host.waitFor({ cameras(a).map { it.name } == listOf("Hall") && a.socketViewerId != null }, 10000)
        assertTrue(Host.describe(a).contains("Hall"))
        hall.batteryLevel = 42f
        runBlocking { api.updatePhone(hall._id!!, hall, true) }
        Host.waitFor({ Host.describe(a).contains("42.0%") }, 10000)
        val garden = addCamera("Garden")
        Host.waitFor({ cameras(a).any { it.name == "Garden" } }, 10000)
        hall.name = "Porch"
        runBlocking { api.updatePhone(hall._id!!, hall, true) }
        Host.waitFor({ cameras(a).any { it.name == "Porch" } }, 10000)
        runBlocking { api.deleteCamera(garden._id!!) }
        Host.waitFor({ cameras(a).none { it.name == "Garden" } }, 10000)
        a.onRestartClicked(a.items.indexOfFirst { it is ItemPhoneViewerData })
        Host.waitFor({ Host.describe(a).contains(a.getString(R.string.settings_restart_camera_ok)) }, 10000)
    }

    @Test
    fun pingMarksCamerasOnlineAndOffline() {
        val url = RuntimeEnvironment.getApplication().getString(R.string.url_api)
        val sockets = listOf(addCamera("Live") to true, addCamera("Silent") to false).map { (camera, answers) ->
            val s = IO.socket(url)
            s.on("id") { s.emit("sendIDCamera", JSONObject().put("idCamera", camera._id)) }
            if (answers) s.on("pingCamera") {
                s.emit("pongViewer", JSONObject((it[0] as JSONObject).toString()).put("idSocketCamera", s.id()))
            }
            s.connect()
            Host.waitFor({ runBlocking { api.fetchCamera(camera._id!!).body()!!.tokenFluxCamera } != null }, 10000)
            s
        }
        val a = Robolectric.buildActivity(ListCameraActivity::class.java).setup().get()
        Host.waitFor({ cameras(a).any { it.name == "Live" && it.stateCamera && !it.connectionProgress } }, 10000)
        Host.waitFor({ cameras(a).single { it.name == "Silent" }.pingResponse }, 10000)
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        val silent = cameras(a).single { it.name == "Silent" }
        assertTrue(!silent.stateCamera && !silent.connectionProgress)
        assertTrue(cameras(a).single { it.name == "Live" }.stateCamera)
        sockets.forEach { it.close() }
    }

    @Test
    fun emptyAccountShowsEmptyState() {
        val a = Robolectric.buildActivity(ListCameraActivity::class.java).setup().get()
        Host.waitFor({ a.mEmptyView.visibility == android.view.View.VISIBLE }, 10000)
        assertEquals(0, a.items.size)
    }

    @Test
    fun infoShowsTheCameraAndAlarmChoiceComesBack() {
        val hall = addCamera("Hall")
        val camIntent = android.content.Intent().putExtra("camera", hall)
        val info = Robolectric.buildActivity(ViewerCameraInfoActivity::class.java, camIntent).setup().get()
        assertTrue(Host.describe(info).contains("Hall"))
        val alarm = Robolectric.buildActivity(ViewerCameraAlarmSettingsActivity::class.java, camIntent).setup().get()
        alarm.durationSeekBar.progress = 3
        alarm.validateButton.performClick()
        val result = org.robolectric.Shadows.shadowOf(alarm).resultIntent
        assertEquals(60, result.getIntExtra("alarmDuration", 0))
    }

    @Test
    fun newerVersionShowsDialogWhoseUpdateOpensTheStore() {
        val app = RuntimeEnvironment.getApplication()
        val put = { v: Int -> (java.net.URL(app.getString(R.string.url_api) + "admin/version/$v").openConnection() as java.net.HttpURLConnection).apply { requestMethod = "PUT" }.inputStream.close() }
        val old = runBlocking { api.checkNewVersion(46).body()!!.lastVersion }
        try {
            put(46)
            Robolectric.buildActivity(ListCameraActivity::class.java).setup()
            assertThrows(AssertionError::class.java) { Host.waitFor({ ShadowAlertDialog.getLatestAlertDialog() != null }, 2000) }
            put(47)
            Robolectric.buildActivity(ListCameraActivity::class.java).setup()
            Host.waitFor({ ShadowAlertDialog.getLatestAlertDialog() != null }, 10000)
        } finally {
            put(old)
        }
        while (shadowOf(app).nextStartedActivity != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }
}
