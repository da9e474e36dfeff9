/*
 * Shows the signed-in viewer's list of cameras in a RecyclerView inside a navigation drawer, and
 * routes taps on list rows, row buttons and drawer entries to other screens. In onCreate, launch
 * extras may first forward to a gallery or live-view screen; the activity then builds the UI,
 * observes the view model's camera list, opens a Socket.IO connection and loads ads. The shared
 * items list holds camera entries and an optional ad id string, and every click callback indexes
 * it by adapter position. The socket is rebuilt in onResume whenever disconnectSocket has cleared
 * the connected flag, and a process-wide lifecycle observer schedules or cancels a delayed
 * runnable as the whole app leaves or returns to the foreground.
 */
package com.fenretec.camera.activity.viewer

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.auth.FirebaseAuth
import com.fenretec.camera.R
import com.fenretec.camera.MyAppMitchCamera
import com.fenretec.camera.activity.AboutActivity
import com.fenretec.camera.activity.HelpActivity
import com.fenretec.camera.activity.gallery.GalleryActivity
import com.fenretec.camera.activity.gallery.GalleryListCameraActivity
import com.fenretec.camera.activity.signin.SignInActivity
import app.callbacks.ActivityCallbacks
import com.fenretec.camera.app.callbacks.NavigationRunnable
import app.device.DeviceUtils
import app.device.RecyclerViewTagHelper
import app.device.SignOutListener
import app.device.CheckNewVersionJob
import app.device.PreferencesHelper
import app.socket.handlers.ConnectErrorMessageIdHandler
import app.socket.handlers.ConnectPongResponseHandler
import app.socket.handlers.InterstitialAdListener
import app.socket.handlers.NewVersionDialogLambda
import app.socket.handlers.SettingsClickListener
import app.socket.handlers.ViewerConnectionHandler
import camera.adapter.PhoneListAdapter
import com.fenretec.camera.databinding.ActivityListCameraBinding
import com.fenretec.camera.databinding.NavHeaderListCameraBinding
import com.fenretec.camera.models.ItemPhoneViewerData
import com.fenretec.camera.models.NameNotifIntent
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.StatusConnection
import com.fenretec.camera.models.Type
import com.fenretec.camera.models.TypeNotifIntent
import com.fenretec.camera.models.Viewer
import logging.Logger
import api.PhoneTypeAdapter
import com.google.gson.GsonBuilder
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import base.BaseActivity
import runnables.DisconnectSocketRunnable
import tasks.PingCameraRunnable
import java.util.ArrayList
import java.util.Random
import org.json.JSONObject

class ListCameraActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    PhoneListAdapter.ItemActionListener, LifecycleObserver, View.OnClickListener{

    companion object{

        /**
         * View type that marks a camera row; in the item click handler, only rows whose adapter
         * view type equals this value are treated as cameras.
         */
        private const val DEFAULT_POSITION = 0
        /**
         * Finds the list position of the camera whose _id equals id, skipping non-camera entries
         * such as the ad string; returns -1 when no camera matches.
         */
        @JvmStatic fun indexOfCamera(activity: ListCameraActivity,id:String): Int {
            return activity.items.indexOfFirst { it is ItemPhoneViewerData && it.camera._id == id }
        }
        /**
         * For each camera row with a tokenFluxCamera, emits a "pingCamera" event carrying the
         * viewer and camera socket ids, sets pingResponse to true, and posts a PingCameraRunnable
         * for that row's index 10 seconds later. Rows without a token are skipped, and the socket
         * must already be assigned or the !! throws.
         */
        fun pingCameras(activity: ListCameraActivity){
            for (i in activity.items.indices) {
                if(activity.items[i] is ItemPhoneViewerData)
                {
                    val camera = activity.items[i] as ItemPhoneViewerData
                    if (camera.camera.tokenFluxCamera!=null){
                        val tokens = JSONObject()
                        tokens.put("idSocketViewer", activity.socketViewerId)
                        tokens.put("idSocketCamera", camera.camera.tokenFluxCamera!!)
                        activity.socket!!.emit("pingCamera",tokens)
                        camera.camera.pingResponse = true
                        Handler(Looper.getMainLooper()).postDelayed(
                            PingCameraRunnable(camera,activity,i), 10000L)
                    }
                }
            }
        }
    }

    lateinit var binding: ActivityListCameraBinding
    lateinit var llProgressBar: ConstraintLayout
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawerLayout: DrawerLayout
    lateinit var navView: NavigationView
    lateinit var recyclerView: RecyclerView
    lateinit var viewerCameraAdapter: PhoneListAdapter
    lateinit var idUser: String
    lateinit var mEmptyView: ConstraintLayout
    lateinit var rlStateConnection: RelativeLayout
    lateinit var tvStateConnection: MaterialTextView
    /**
     * Socket id assigned to this viewer, sent as idSocketViewer in pingCameras.
     */
    var socketViewerId: String? = null
    var socket: Socket? = null
    var pingHandler: Handler? = null
    var pingRunnable: Runnable? = null
    /**
     * Used as the delay before backgroundRunnable runs after the app goes to the background.
     */
    val pingIntervalMs = 30 * 1000L
    val pongTimeoutMs = 30 * 1000L
    var backgroundHandler: Handler = Handler(Looper.getMainLooper())
    var backgroundRunnable: Runnable = DisconnectSocketRunnable(this)
    /**
     * Cleared by disconnectSocket; onResume rebuilds the socket only while this is false, then
     * sets it back to true.
     */
    var connected = true
    /**
     * Mixed list of ItemPhoneViewerData camera entries and, when ads apply, the native ad id
     * string. It is passed to PhoneListAdapter in onCreate, and positions handed to the click
     * callbacks are used directly as indexes into it.
     */
    @JvmField val items = ArrayList<Any>()
    var cameraCount = 0
    @JvmField var interstitialAd: MaxInterstitialAd? = null
    /**
     * Read from the stored user in onCreate; when true, no native ad item is inserted and no
     * interstitial is loaded.
     */
    @JvmField var premium = false

    /**
     * Built on first access, which is the getCameras call in onCreate; the synchronized mode
     * guards that first creation across threads.
     */
    val viewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ListCameraViewModelProvider(this, null, null))

    /**
     * Inserts the native ad id at index 1, so the ad sits after the first entry. ArrayList.add(1,
     * …) throws IndexOutOfBoundsException when the list is empty, so at least one item must
     * already be present.
     */
    fun addAdItem() {
        if (!premium && MyAppMitchCamera.adsEnabled) {
            items.add(1, getString(R.string.ads_id_native))
        }

    }

    /**
     * Creates a new Socket for the url_api resource and registers its event listeners, replacing
     * any previous socket reference. The same handler classes serve several events and are told
     * apart by their int argument: 1 for the app's own "id", "message" and "pongViewer" events and
     * 0 for the built-in disconnect, connect and connect-error events.
     */
    fun connectToSocket() {
        Logger.log( "connectToSocketAPI")
        val messageHandler = ConnectErrorMessageIdHandler(this, 1)
        val viewerConnectionHandler = ViewerConnectionHandler(this, 1)
        val pongViewerHandler = ConnectPongResponseHandler(this, 1)
        socket = IO.socket(getString(R.string.url_api))
        socket!!.on("id",viewerConnectionHandler)
        socket?.on("message", messageHandler)
        socket?.on("pongViewer", pongViewerHandler)
        socket?.on(Socket.EVENT_DISCONNECT, ViewerConnectionHandler(this, 0))
        socket?.on(Socket.EVENT_CONNECT, ConnectPongResponseHandler(this, 0))
        socket?.on(Socket.EVENT_CONNECT_ERROR, ConnectErrorMessageIdHandler(this, 0))
    }

    /**
     * The flag is cleared first so the next onResume reconnects. off() removes every listener from
     * the old socket so its handlers cannot run after a new socket replaces it, and the pending
     * ping callback is cancelled.
     */
    fun disconnectSocket(){

        connected = false
        socket?.disconnect()
        socket?.off()
        pingHandler?.removeCallbacks(pingRunnable!!)
    }

    /**
     * Socket callbacks can arrive off the main thread, so the UI update coroutine is launched on
     * Dispatchers.Main.
     */
    fun handleConnectionStatus(connection: StatusConnection) {

        CoroutineScope(Dispatchers.Main).launch(
            block = UpdateStateConnectionCoroutine(connection,this@ListCameraActivity))
    }

    /**
     * The restart request runs on the IO dispatcher, and each outcome is handed back to a separate
     * Main coroutine. Success shows a snackbar; an unsuccessful response and any exception each go
     * to their own coroutine. A null camera _id throws inside the try, so it ends in the exception
     * path.
     */
    override fun onRestartClicked(position: Int) {
        val camera = (items[position] as ItemPhoneViewerData).camera
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiResult = apiService().restartCamera(camera._id!!)
                if(apiResult.isSuccessful){
                    CoroutineScope(Dispatchers.Main).launch(
                        block = RestartCameraSnackbarCoroutine(this@ListCameraActivity))
                }else{
                    CoroutineScope(Dispatchers.Main).launch(
                        block = RestartCameraNoOpCoroutine())
                }
            }catch (e: Exception){
                CoroutineScope(Dispatchers.Main).launch(
                    block = RestartCameraIdleCoroutine())
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Local intent shadows the activity's own intent. Branches that return early never assign
        // it; the others fall through to the shared start at the end.
        lateinit var intent: Intent
        when (item.itemId) {

            // Shows the progress layout for Type.CAMERA instead of starting an activity here; the
            // same call is made by the empty-view camera button in onClick.
            R.id.nav_switch_camera -> {
                closeDrawer()
                scheduleNavigation(item.itemId)
                val type = Type.CAMERA
                showProgress(type, llProgressBar, this)
                return true
            }
            R.id.nav_data -> {
                closeDrawer()
                scheduleNavigation(item.itemId)
                // Only camera entries are counted, so an inserted ad item does not change the
                // choice. For example, 3 cameras open GalleryListCameraActivity; 1 camera opens
                // GalleryActivity for that camera directly and returns; 0 cameras open
                // GalleryActivity with no camera extras.
                cameraCount = items.count { it is ItemPhoneViewerData }
                intent = when {
                    cameraCount >= 2 -> {
                        Intent(
                            applicationContext,
                            GalleryListCameraActivity::class.java
                        )
                    }
                    cameraCount == 1 -> {
                        // In the one-camera case, the camera is read from index 0 of items.
                        val firstCamera = items[0] as ItemPhoneViewerData
                        val galleryIntent = Intent(
                            applicationContext,
                            GalleryActivity::class.java
                        ).apply {
                            putExtra(
                                NameNotifIntent.CAMERA_ID.name, firstCamera.camera._id
                            )
                            putExtra(
                                NameNotifIntent.CAMERA_NAME.name, firstCamera.camera.name
                            )
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }

                        startActivity(galleryIntent)
                        return true
                    }
                    else -> {
                        Intent(applicationContext, GalleryActivity::class.java)
                    }

                }

            }
            R.id.nav_settings -> {
                closeDrawer()
                scheduleNavigation(item.itemId)
                intent = Intent(
                    applicationContext,
                    ViewerSettingsActivity::class.java
                )
            }
            R.id.nav_help -> {
                closeDrawer()
                scheduleNavigation(item.itemId)
                intent = Intent(
                    applicationContext,
                    HelpActivity::class.java
                )

            }
            R.id.nav_about ->{
                closeDrawer()
                scheduleNavigation(item.itemId)
                intent = Intent(
                    applicationContext,
                    AboutActivity::class.java
                )
            }
            // Sign-out only asks for confirmation here. The intent is assigned and started inside
            // onDone, which runs later through the DeviceUtils callback passed to SignOutListener,
            // so this branch returns without reaching the shared start below.
            R.id.nav_signout -> {
                closeDrawer()
                scheduleNavigation(item.itemId)
                val  callback = object : DeviceUtils.Callback {

                    override fun onDone() {
                        intent = Intent(
                            applicationContext,
                            SignInActivity::class.java
                        )
                        // CLEAR_TASK with NEW_TASK starts the sign-in screen on a fresh task, and
                        // finishAffinity closes the remaining activities of this task.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finishAffinity()
                    }

                }
                val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.signout))
                builder.setMessage(getString(R.string.signout_confirm))
                builder.setPositiveButton(getString(R.string.dialog_yes),
                        SignOutListener(false, this, callback))
                builder.setNegativeButton(getString(R.string.dialog_no), null)
                builder.show()
                return true
            }
            else -> return true
        }

        // Shared start for data (zero or several cameras), settings, help and about. Each starts
        // with NEW_TASK because the intents use applicationContext.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return true

    }

    override fun onDataClicked(position: Int) {
        val camera = (items[position] as ItemPhoneViewerData).camera
        // Clears the cached preview before leaving the list; the settings handler does the same.
        camera.previewImage = ""
        val intent = Intent(
            applicationContext,
            GalleryActivity::class.java
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(NameNotifIntent.CAMERA_ID.name, camera._id)
        intent.putExtra(NameNotifIntent.CAMERA_NAME.name, camera.name)
        startActivity(intent)
        // nextInt(2) yields 0 or 1, so the interstitial is offered on roughly half of the gallery
        // opens, and only when it was created and has finished loading.
        val random = Random().nextInt(2)
        if(random == 0){
            if(interstitialAd!=null){
                if(interstitialAd!!.isReady){
                    interstitialAd?.showAd()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the drawer toggle in step with the new configuration; it relies on toggle having
        // been set in onCreate.
        toggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observes the whole process lifecycle rather than this activity, so onAppPause and
        // onAppResume fire when the app as a whole goes to the background or comes back.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        binding = ActivityListCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A messageInfo extra takes priority: it only shows a snackbar, and notification routing
        // by TYPE_INTENT is skipped.
        if (intent?.extras != null && intent.hasExtra("messageInfo")
        ) {
            val message = intent.getStringExtra("messageInfo")
            if(message!=null)
                Snackbar.make(binding.drawerLayout, message,Snackbar.LENGTH_SHORT).show()
        } else {
            if (intent?.extras != null
                && intent.hasExtra(NameNotifIntent.TYPE_INTENT.name)
            ) {
                val typeIntent = intent.getSerializableExtra(NameNotifIntent.TYPE_INTENT.name)
                if (typeIntent == TypeNotifIntent.GALLERY) {
                    // Only a ClassCastException is turned into false. An account stored as another
                    // Phone subtype fails the cast, while a Viewer passes.
                    val isViewerObject = try {
                        // The stored phone must deserialize to a Viewer
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.registerTypeAdapter(
                            Phone::class.java,
                            PhoneTypeAdapter()
                        )
                        val gson = gsonBuilder.create()
                        val phone = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).getString("phone","")
                        gson.fromJson(phone, Phone::class.java) as Viewer
                        true
                    } catch (ex: ClassCastException) {
                        false
                    }
                    // GALLERY notifications open the camera's gallery for viewer accounts; for any
                    // other account this activity finishes. onCreate still runs to its end after
                    // finish().
                    if(isViewerObject){
                        val notifCameraId: String? = intent.getStringExtra(NameNotifIntent.CAMERA_ID.name)
                        val notifCameraName: String? = intent.getStringExtra(NameNotifIntent.CAMERA_NAME.name)
                        val intentCameraDetail = Intent(
                            applicationContext,
                            GalleryActivity::class.java
                        ).apply {
                            putExtra(NameNotifIntent.CAMERA_ID.name, notifCameraId)
                            putExtra(NameNotifIntent.CAMERA_NAME.name, notifCameraName)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intentCameraDetail)
                    }else{
                        finish()
                    }
                } else if (typeIntent == TypeNotifIntent.WATCH_LIVE) {
                    val isViewerObject = try {
                        // The stored phone must deserialize to a Viewer
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.registerTypeAdapter(
                            Phone::class.java,
                            PhoneTypeAdapter()
                        )
                        val gson = gsonBuilder.create()
                        val phone = getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).getString("phone","")
                        gson.fromJson(phone, Phone::class.java) as Viewer
                        true
                    } catch (ex: ClassCastException) {
                        false
                    }
                    // Unlike GALLERY, a non-viewer account here leaves the list open. The
                    // notification and group summary ids default to -1 when absent and are
                    // forwarded unchanged.
                    if(isViewerObject){
                        val notifCameraId: String? = intent.getStringExtra(NameNotifIntent.CAMERA_ID.name)
                        val notifCameraName: String? = intent.getStringExtra(NameNotifIntent.CAMERA_NAME.name)
                        val notificationId: Int = intent.getIntExtra(NameNotifIntent.NOTIFICATION_ID.name,-1)
                        val groupSummaryId: Int = intent.getIntExtra(NameNotifIntent.GROUP_SUMMARY_ID.name,-1)
                        val intentCameraDetail = Intent(
                            applicationContext,
                            ViewerCameraActivity::class.java
                        ).apply {
                            putExtra(NameNotifIntent.CAMERA_ID.name, notifCameraId)
                            putExtra(NameNotifIntent.CAMERA_NAME.name, notifCameraName)
                            putExtra(NameNotifIntent.NOTIFICATION_ID.name, notificationId)
                            putExtra(NameNotifIntent.GROUP_SUMMARY_ID.name, groupSummaryId)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intentCameraDetail)

                    }
                }
            }
        }
        binding.appBarMain.contentMain.root.visibility = View.VISIBLE
        val user = PreferencesHelper.getUser(this)
        // A stored user with a non-null _id is required; otherwise the !! throws and the activity
        // cannot start.
        idUser = user!!._id!!
        val userAgregate = PreferencesHelper.getUser(this)
        premium = userAgregate!!.isPremium

        val toolbar: MaterialToolbar = binding.appBarMain.toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        drawerLayout = binding.drawerLayout
        navView = binding.navView

        val auth = FirebaseAuth.getInstance()

        val user1 = PreferencesHelper.getUser(this)!!
        val headerBinding = NavHeaderListCameraBinding.bind(navView.getHeaderView(0))
        headerBinding.userName.text = user1.userName
        headerBinding.email.text = auth.currentUser?.email
        headerBinding.avatar.setBackgroundResource(R.drawable.ic_viewer)
        toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        navView.setNavigationItemSelectedListener(this)
        // These three drawer entries are forced visible for the viewer list regardless of the
        // menu's defaults.
        navView.menu.findItem(R.id.nav_switch_camera).isVisible = true
        navView.menu.findItem(R.id.nav_data).isVisible = true
        navView.menu.findItem(R.id.nav_settings).isVisible = true
        llProgressBar = binding.appBarMain.contentMain.progressLayout.progressBar
        mEmptyView = binding.appBarMain.contentMain.emptyBinding.emptyView
        // The empty-state camera button is routed to onClick on this activity.
        binding.appBarMain.contentMain.emptyBinding.buttonCamera.setOnClickListener(this)
        recyclerView = binding.appBarMain.contentMain.recyclerView
        rlStateConnection = binding.appBarMain.contentMain.stateConnectionLayout
        tvStateConnection = binding.appBarMain.contentMain.stateConnectionText
        viewerCameraAdapter = PhoneListAdapter(
            items, this,
            this, this
        )

        recyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Reuse the helper already attached to the RecyclerView, if any
        val tagHelper = recyclerView.getTag(R.layout.card_view_camera) as? RecyclerViewTagHelper
        (tagHelper ?: RecyclerViewTagHelper(recyclerView, R.layout.card_view_camera)).onItemClickListener =
            object : RecyclerViewTagHelper.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView, position: Int, v: View?) {
                    Logger.log("Position : $position")

                    val header = DEFAULT_POSITION
                    val viewH = viewerCameraAdapter.getItemViewType(position)
                    // Rows of any other view type, such as the ad row, ignore the tap.
                    if(viewH == header) {
                        val camera = (items[position] as ItemPhoneViewerData).camera
                        // Live view opens only when statusCamera and stateCamera are both true and
                        // no connection is in progress. If statusCamera is false, a snackbar
                        // offers a shortcut to the camera's settings. Every other case, such as
                        // stateCamera false or connectionProgress true, shows a red not-online
                        // snackbar.
                        if(camera.statusCamera && camera.stateCamera && !camera.connectionProgress){
                            camera.previewImage = ""
                            val newIntent = Intent(applicationContext,
                                    ViewerCameraActivity::class.java)
                            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            newIntent.putExtra("camera", camera)
                            startActivity(newIntent)
                        }else if(!camera.statusCamera){
                            val snackbar =   Snackbar.make(binding.drawerLayout, getString(R.string.camera_online_monitor_off),
                                Snackbar.LENGTH_SHORT)
                            val listener = SettingsClickListener(camera,this@ListCameraActivity)
                            snackbar.setAction(R.string.title_activity_camera_settings, listener)

                            snackbar.show()

                        }else{
                            val snackbar = Snackbar.make(binding.drawerLayout, getString(R.string.camera_not_online),
                                Snackbar.LENGTH_SHORT)
                            snackbar.setBackgroundTint(ContextCompat.getColor(this@ListCameraActivity,android.R.color.holo_red_dark))
                            snackbar.show()
                        }

                    }
                }

            }
        recyclerView.adapter = viewerCameraAdapter
        // ActivityCallbacks receives each camera list the view model publishes while this activity
        // is at least started.
        viewModel.getCameras(idUser).observe(this,ActivityCallbacks(this))
        connectToSocket()
        val apiService = apiService()
        // The version name is split at "(" and the part after it is parsed as a code; for example
        // "1.4(27)" gives ["1.4", "27)"], then "27", then 27. A name without "(" has no index 1
        // and throws.
        val className = packageManager.getPackageInfo(packageName, 0).versionName!!.split("(")

        val callback = NewVersionDialogLambda(this)
        val versionCode = className[1].replace(")","").toInt()
        // The version check runs in GlobalScope, so it is not cancelled when this activity is
        // destroyed; NewVersionDialogLambda receives its two Int results.
        GlobalScope.launch { CheckNewVersionJob(apiService, versionCode, callback as (Int, Int) -> Unit).checkNewVersionAvailable() }
        if(!premium && MyAppMitchCamera.adsEnabled){
            interstitialAd = MaxInterstitialAd(
                getString(R.string.ads_id_interstitial),
                this
            )
            // The listener is attached before loadAd so it receives the load result; onDataClicked
            // shows the ad only once isReady is true.
            interstitialAd!!.setListener(InterstitialAdListener(this))
            interstitialAd?.loadAd()
        }

    }

    /**
     * The ad and the socket are released before the process observer is removed and
     * super.onDestroy runs.
     */
    override fun onDestroy() {
        Logger.log("disconnectAll")
        interstitialAd?.destroy()
        disconnectSocket()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    override fun onResume() {
        Logger.log( "onResume")
        // Runs only after disconnectSocket has cleared connected. A fresh socket is built, a new
        // value is pushed into viewModel.refresh, and the flag is set back to true.
        if(!connected){
            connectToSocket()
            viewModel.refresh.value = Unit
            connected = true
        }
        super.onResume()
    }


    fun closeDrawer(){
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * The posted NavigationRunnable runs 100 ms later on the main looper, after closeDrawer has
     * begun closing the drawer.
     */
    fun scheduleNavigation(itemId: Int)
    {
        Handler(Looper.getMainLooper()).postDelayed(NavigationRunnable(this,itemId), 100)
    }

    /**
     * Opens the settings screen for the tapped camera, passing the camera object itself as the
     * "camera" extra.
     */
    override fun onSettingClicked(position: Int) {
        val camera = (items[position] as ItemPhoneViewerData).camera
        camera.previewImage = ""
        val intent = Intent(
                applicationContext,
                ViewerCameraSettingsActivity::class.java
            )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("camera", camera)
        startActivity(intent)
    }


    /**
     * When the app leaves the foreground, backgroundRunnable is scheduled 30 seconds out.
     * Returning earlier cancels it in onAppResume; for example, a 20-second absence means it never
     * runs, while a 40-second absence lets it run once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPause() {
        Logger.log(  "onAppPause")
        backgroundHandler.postDelayed(backgroundRunnable, pingIntervalMs)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        Logger.log("onAppResume")
        backgroundHandler.removeCallbacks(backgroundRunnable)

    }
    /**
     * An open drawer consumes the first back press; only a second press reaches the default
     * handling.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_camera) {
            val type = Type.CAMERA
            showProgress(type,llProgressBar,this)
        }
    }

    /**
     * Syncs the hamburger icon with the drawer's restored open or closed state once the activity's
     * own state restore has finished.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toggle.syncState()
    }


}
