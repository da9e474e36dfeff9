/*
 * Packs several unrelated callback roles into one class: the private constructor stores an integer
 * kind and a target, and each public constructor fixes the kind from the type of object it wraps.
 * Each overridden callback casts target back to the type it expects, and the methods shared by two
 * roles, onPreferenceClick and onComplete, branch on kind with the second role as the fallback.
 * The instance holds nothing besides these two fields, so a callback only works when the object
 * was built with the constructor that matches the interface it is registered under.
 */
package app.callbacks

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.SignInMethodQueryResult
import com.fenretec.camera.R
import com.fenretec.camera.activity.AboutActivity
import com.fenretec.camera.activity.ChooseActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep1Activity
import com.fenretec.camera.activity.signin.SigninWithEmailStep2LoginActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep2NewAccountActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep4CheckEmailActivity
import com.fenretec.camera.activity.viewer.ListCameraActivity
import com.fenretec.camera.activity.viewer.ViewerCameraInfoActivity
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.ItemPhoneViewerData
import com.fenretec.camera.models.StatusConnection
import app.camera.listeners.ActionDialogClickListener
import app.signin.UpdateClickListener
import app.resource.Resource
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import timber.log.Timber

/**
 * kind selects which type target is cast to in each callback; both are vals, so an instance keeps
 * one role for its whole life.
 */
class ActivityCallbacks private constructor(val kind: Int, val target: Any) :
    ListenerSet.Event<Any?>,
    j4.b0_2.a_2,
    VideoFrameReleaseHelper.DisplayHelper.Listener,
    Preference.OnPreferenceClickListener,
    OnCompleteListener<Any?>,
    Observer<Any?> {

    /**
     * Kind 0 serves invoke, which forwards the player's media metadata to each listener.
     */
    constructor(player: ExoPlayerImpl) : this(0, player)

    constructor(source: n3.n_2) : this(1, source)

    /**
     * Kind 2 serves onDefaultDisplayChanged.
     */
    constructor(helper: VideoFrameReleaseHelper) : this(2, helper)

    /**
     * Kind 3 opens the privacy page in onPreferenceClick; kind 7 below takes the else branch
     * there.
     */
    constructor(fragment: AboutActivity.AboutFragment) : this(3, fragment)

    /**
     * Kinds 4 and 5 are the two branches of onComplete, with 5 as the fallback.
     */
    constructor(activity: SigninWithEmailStep1Activity) : this(4, activity)

    constructor(activity: SigninWithEmailStep4CheckEmailActivity) : this(5, activity)

    /**
     * Kind 6 is the only target onChanged works with.
     */
    constructor(activity: ListCameraActivity) : this(6, activity)

    constructor(fragment: ViewerCameraSettingsActivity.SettingsFragment) : this(7, fragment)

    /**
     * Observes a Resource holding the camera list; target must be a ListCameraActivity. SUCCESS
     * rebuilds activity.items, LOADING shows the progress bar, and ERROR only hides the bar,
     * leaving earlier items in place.
     */
    override fun onChanged(value: Any?) {
        val activity = target as ListCameraActivity
        val resource = value as Resource<*>
        Timber.d("NEW CAMERA : %s", resource.status)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                // Clearing first makes each SUCCESS replace the list rather than append to it, so
                // repeated emissions do not duplicate cameras.
                activity.items.clear()
                val cameraData = resource.data as List<Camera>
                // cameraCount counts only cameras; it is set before the ad item is appended.
                activity.cameraCount = cameraData.size
                if (cameraData.isNotEmpty()) {
                    for (camera in cameraData) {
                        //load auto
                        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                        val pref =
                            preferences.getBoolean("load_auto_camera", false)
                        if (!pref) {
                            camera.setConnectionProgress(true) //affiche loading
                        }

                        activity.items.add(ItemPhoneViewerData(camera))
                    }
                    // The ad item goes after all cameras and only when at least one camera exists;
                    // the adapter is notified once, after every item is added.
                    activity.addAdItem()
                    activity.viewerCameraAdapter.notifyDataSetChanged()
                    activity.mEmptyView.visibility = View.GONE
                } else { //no camera
                    activity.mEmptyView.visibility = View.VISIBLE
                }

                // The socket is read into a local so the null check and connected() test apply to
                // one object; the in-progress status is set before connect() so the UI reflects
                // the attempt.
                val socket = activity.socket
                if (socket != null && !socket.connected()) {
                    // reconnect the socket when it is not connected
                    activity.handleConnectionStatus(StatusConnection.SOCKET_IO_IN_PROGRESS)
                    activity.socket?.connect()
                }
                activity.llProgressBar.visibility = View.GONE
            }
            Resource.Status.ERROR -> activity.llProgressBar.visibility = View.GONE
            Resource.Status.LOADING -> activity.llProgressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Recomputes vsync timing for the release helper from the display's refresh rate. Example: at
     * 60 Hz, 1E9 / 60 gives 16,666,666 ns as the vsync duration, and 80 / 100 of that gives
     * 13,333,332 ns as the offset.
     */
    override fun onDefaultDisplayChanged(display: Display?) {
        val helper = target as VideoFrameReleaseHelper

        if (display != null) {
            // toLong truncates the fractional nanoseconds, so the duration is rounded down.
            val defaultDisplayRefreshRateInNs = (1E9 / display.refreshRate).toLong()
            helper.vsyncDurationNs = defaultDisplayRefreshRateInNs
            helper.vsyncOffsetNs = defaultDisplayRefreshRateInNs * 80 / 100
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // refresh rate unknown: both values are marked as unset
            helper.vsyncDurationNs = -9223372036854775807L
            helper.vsyncOffsetNs = -9223372036854775807L
        }
    }

    /**
     * Kind 3 opens the privacy URL in a browser tab; any other kind is treated as the camera
     * settings fragment and opens the camera info screen.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            3 -> {
                val fragment = target as AboutActivity.AboutFragment

                // custom tab intent built by hand
                val builder = Intent(Intent.ACTION_VIEW)
                val color = ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary)
                // OR-ing 0xFF into the top byte makes the toolbar color fully opaque whatever
                // alpha the resource defines.
                val opaqueColor: Int? = (0xFF shl 24) or color
                if (!builder.hasExtra("android.support.customtabs.extra.SESSION")) {
                    val extras = Bundle()
                    extras.putBinder("android.support.customtabs.extra.SESSION", null)
                    builder.putExtras(extras)
                }
                builder.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)

                // A second Bundle holds the toolbar color and is merged onto the extras already on
                // the intent.
                val extras = Bundle()
                if (opaqueColor != null) {
                    extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", opaqueColor)
                }
                builder.putExtras(extras)
                builder.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)

                val context = fragment.requireContext()
                builder.data = Uri.parse(fragment.getString(R.string.url_privacy))

                // Passing null options starts the activity with the default transition.
                ContextCompat.startActivity(context, builder, null)
                return true
            }
            else -> {
                // The camera from the fragment travels to the info screen as the "camera" extra;
                // NEW_TASK is added to the intent before it is started.
                val fragment = target as ViewerCameraSettingsActivity.SettingsFragment
                Timber.d("INFO CAMERA...")
                val intent = Intent(fragment.requireContext(), ViewerCameraInfoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val camera = fragment.camera
                intent.putExtra("camera", camera)
                fragment.startActivity(intent)
                return true
            }
        }
    }

    /**
     * Used as a ListenerSet event for kind 0: each listener receives the player's media metadata
     * as read at call time.
     */
    override fun invoke(listener: Any?) {
        val player = target as ExoPlayerImpl
        (listener as Player.Listener).onMediaMetadataChanged(player.mediaMetadata)
    }

    /**
     * Handles two Firebase tasks: for kind 4 a sign-in method query for the typed email, otherwise
     * the check-email screen's task. Both branches re-enable their buttons and hide progress after
     * success and failure alike, so the user can retry.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            4 -> {
                val activity = target as SigninWithEmailStep1Activity

                if (task.isSuccessful) {
                    // The !! operators require a successful task to carry a result with a non-null
                    // method list; otherwise this throws.
                    val result = task.result as SignInMethodQueryResult?
                    val signInMethods = result!!.signInMethods!!

                    // The checks run in order: an empty method list opens the new-account step,
                    // and an email listing both google.com and password gets the Google dialog,
                    // never the login step.
                    if (signInMethods.isEmpty()) {
                        val intent =
                            Intent(
                                activity.applicationContext,
                                SigninWithEmailStep2NewAccountActivity::class.java
                            )
                        intent.putExtra(activity.extraEmail, activity.email)
                        activity.startActivityForResult(intent, activity.requestCode)
                    } else if (signInMethods.contains("google.com")) {
                        // The dialog cannot be dismissed by back or outside taps; OK is handled by
                        // UpdateClickListener and Cancel by ActionDialogClickListener, both built
                        // with the activity.
                        val dialog = AlertDialog.Builder(activity).create()
                        dialog.setMessage(activity.getString(R.string.email_used_by_google))
                        dialog.setCancelable(false)
                        dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            activity.getString(R.string.dialog_ok),
                            UpdateClickListener(activity)
                        )
                        dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            activity.getString(R.string.dialog_cancel),
                            ActionDialogClickListener(activity)
                        )
                        dialog.show()
                    } else if (signInMethods.contains("password")) {
                        val intent =
                            Intent(
                                activity.applicationContext,
                                SigninWithEmailStep2LoginActivity::class.java
                            )
                        intent.putExtra(activity.extraEmail, activity.email)
                        activity.startActivityForResult(intent, activity.requestCode)
                    }
                } else {
                    val message = activity.getString(R.string.error_unknow)
                    activity.showMessage(message)
                }
                // This also runs when the method list holds neither provider, which opens no
                // screen.
                activity.hideProgress()
                val buttonEmailNext = activity.buttonEmailNext
                buttonEmailNext.isEnabled = true
            }
            else -> {
                // Kind 5: on success, currentUser must be non-null or !! throws, and
                // isEmailVerified decides between leaving the flow and prompting again.
                val activity = target as SigninWithEmailStep4CheckEmailActivity

                val message: String
                if (task.isSuccessful) {
                    val auth = activity.mAuth
                    val user = auth.currentUser!!

                    if (user.isEmailVerified) {
                        // email verified: continue to the choose screen
                        val intent =
                            Intent(activity.applicationContext, ChooseActivity::class.java)
                        // NEW_TASK combined with CLEAR_TASK drops the existing back stack, so back
                        // does not return into the sign-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.putExtra(
                            "messageInfo",
                            activity.getString(R.string.sign_in_new)
                        )
                        activity.startActivity(intent)
                        // setResult comes before finish so the screen that started this one
                        // receives resultCode.
                        activity.setResult(activity.resultCode)
                        activity.finish()
                    } else {
                        message =
                            activity.getString(R.string.check_email_check_mailbox)
                        activity.showMessage(message)
                    }
                } else {
                    message = activity.getString(R.string.error_default_message)
                    activity.showMessage(message)
                }
                // The buttons are re-enabled in every branch, including after finish() above.
                val buttonCheckEmailResend = activity.buttonCheckEmailResend
                buttonCheckEmailResend.isEnabled = true
                val buttonCheckEmailSignIn = activity.buttonCheckEmailSignIn
                buttonCheckEmailSignIn.isEnabled = true
                activity.hideProgress()
            }
        }
    }
}
