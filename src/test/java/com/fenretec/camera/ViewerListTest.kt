package com.fenretec.camera

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import camera.adapter.PhoneViewHolder
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.models.ItemPhoneViewerData
import io.socket.client.IO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/** The viewer's camera list follows the server, pings cameras, restarts one, offers a newer version. */
@RunWith(RobolectricTestRunner::class)
class ViewerListTest {
    private lateinit var user: String

    @Before
    fun setUp() {
        Host.startServer()
        // Element 0 of the created account is the user; cameras are added under its id.
        user = Host.account(false, null)[0].getString("_id")
    }

    private fun addCamera(name: String) = Host.addCamera(user) { it.name = name }.getString("_id")

    /**
     * Only camera rows count; other item kinds in the list are skipped.
     */
    private fun cameras(a: ListCameraActivity) = a.items.filterIsInstance<ItemPhoneViewerData>().map { it.camera }

    @Test
    fun listFollowsTheServer() {
        val hall = addCamera("Hall")
        val a = Robolectric.buildActivity(ListCameraActivity::class.java).setup().get()
        // Also waits for the viewer's socket id, so the server changes below are made once the
        // viewer's socket is up.
        Host.waitFor({ cameras(a).map { it.name } == listOf("Hall") && a.socketViewerId != null }, 10000)
        assertTrue(Host.describe(a).contains("Hall"))
        Host.rest<Any>("PUT", "phones/$hall", JSONObject().put("batteryLevel", 42))
        // A battery level of 42 is shown with one decimal, as "42.0%".
        Host.waitFor({ Host.describe(a).contains("42.0%") }, 10000)
        val garden = addCamera("Garden")
        Host.waitFor({ cameras(a).any { it.name == "Garden" } }, 10000)
        Host.rest<Any>("PUT", "phones/$hall", JSONObject().put("name", "Porch"))
        Host.waitFor({ cameras(a).any { it.name == "Porch" } }, 10000)

        // Restart on one offline camera; its card, bound next to the other offline camera, offers restart again
        val network = a.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability, then rebinds every card so they read
        // it.
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, internet)
        a.viewerCameraAdapter.notifyDataSetChanged()
        val offline = a.items.indices.filter { a.items[it] is ItemPhoneViewerData }
        // A RecyclerView creates view holders only once measured and laid out; without this the
        // lookup below returns null.
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        a.recyclerView.layout(0, 0, 1080, 1920)
        val card = a.recyclerView.findViewHolderForAdapterPosition(offline[0]) as PhoneViewHolder
        assertEquals(View.VISIBLE, card.llRestartCamera.visibility)
        card.buttonRestartCamera.performClick()
        // The click hides the restart row at once, before the server answers.
        assertEquals(View.GONE, card.llRestartCamera.visibility)
        Host.waitFor({ Host.describe(a).contains(a.getString(R.string.settings_restart_camera_ok)) }, 10000)
        // Binds the same holder to the other offline camera: the restart row must be shown again
        // on bind, not left hidden from the first camera.
        a.viewerCameraAdapter.onBindViewHolder(card, offline[1])
        assertEquals(View.VISIBLE, card.llRestartCamera.visibility)

        Host.rest<Any>("DELETE", "phones/$garden", null)
        Host.waitFor({ cameras(a).none { it.name == "Garden" } }, 10000)
    }

    @Test
    fun pingMarksCamerasOnlineAndOffline() {
        val url = RuntimeEnvironment.getApplication().getString(R.string.url_api)
        // Each camera gets its own socket; only "Live" answers pings.
        val sockets = listOf(addCamera("Live") to true, addCamera("Silent") to false).map { (camera, answers) ->
            val s = IO.socket(url)
            s.on("id") { s.emit("sendIDCamera", JSONObject().put("idCamera", camera)) }
            if (answers) s.on("pingCamera") {
                // Answers with a copy of the ping payload plus this socket's id; the copy leaves
                // the received object untouched.
                s.emit("pongViewer", JSONObject((it[0] as JSONObject).toString()).put("idSocketCamera", s.id()))
            }
            s.connect()
            // Waits until the server holds the camera's tokenFluxCamera, so the viewer opens on
            // registered cameras.
            Host.waitFor({ Host.phone(camera).has("tokenFluxCamera") }, 10000)
            s
        }
        val a = Robolectric.buildActivity(ListCameraActivity::class.java).setup().get()
        Host.waitFor({ cameras(a).any { it.name == "Live" && it.stateCamera && !it.connectionProgress } }, 10000)
        Host.waitFor({ cameras(a).single { it.name == "Silent" }.pingResponse }, 10000)
        // Advances the main looper clock 11 seconds without real waiting, so delayed work posted
        // by then runs.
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
    fun newerVersionShowsDialogWhoseUpdateOpensTheStore() {
        val app = RuntimeEnvironment.getApplication()
        val put = { v: Int -> Host.rest<Any>("PUT", "admin/version/$v", null) }
        // Remembers the server's version so the finally block restores it for later tests.
        val old = Host.rest<JSONObject>("GET", "version/46", null).getInt("lastVersion")
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        try {
            put(47)
            // Installed build 47 equals the server's 47: no dialog may appear within 2 seconds, so
            // the timed-out waitFor's AssertionError is what is expected.
            installed.versionName = "0.4.3 (47)"
            Robolectric.buildActivity(ListCameraActivity::class.java).setup()
            assertThrows(AssertionError::class.java) { Host.waitFor({ ShadowAlertDialog.getLatestAlertDialog() != null }, 2000) }
            // Build 46 is older than 47, so the update dialog appears.
            installed.versionName = "0.4.2 (46)"
            Robolectric.buildActivity(ListCameraActivity::class.java).setup()
            Host.waitFor({ ShadowAlertDialog.getLatestAlertDialog() != null }, 10000)
        } finally {
            put(old)
        }
        while (shadowOf(app).nextStartedActivity != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper.
        ShadowLooper.idleMainLooper()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }
}
