/*
 * Bundles player events, a DRM provider, LiveData observers, Firebase task handlers and settings
 * click handlers into one class keyed by an integer kind that each constructor chooses. The
 * private constructor stores kind and target; each interface method casts target back to the type
 * its kind implies and, where several kinds share a method, branches on kind with the last kind of
 * the group taken as the fallback. Nothing else is stored, so each instance serves only the
 * callback its constructor matches; kinds 6 to 12 wrap activities and settings fragments.
 */
package app.callbacks

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.fenretec.camera.R
import com.fenretec.camera.activity.gallery.GalleryActivity
import com.fenretec.camera.activity.gallery.GalleryListCameraActivity
import com.fenretec.camera.activity.signin.SignInWithEmailForgotPasswordActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep3NewAccountActivity
import com.fenretec.camera.activity.signin.SigninWithEmailStep4CheckEmailActivity
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity
import com.fenretec.camera.activity.viewer.ViewerSettingsActivity
import com.fenretec.camera.models.Camera
import com.fenretec.camera.models.Phone
import com.fenretec.camera.models.User
import com.fenretec.camera.models.Viewer
import app.camera.listeners.ActionDialogClickListener
import app.signin.UpdateClickListener
import app.resource.Resource
import callbacks.GsonFactory
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import timber.log.Timber

/**
 * target is never reassigned; for kind 4 it is returned unchanged by get, so one DrmSessionManager
 * serves every media item.
 */
class ScreenCallbacks private constructor(val kind: Int, val target: Any) :
    ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    DrmSessionManagerProvider,
    l3.h_2.a_2,
    Observer<Any?>,
    OnCompleteListener<Any?>,
    Preference.OnPreferenceClickListener {

    /**
     * Kind 0: invoke passes this metadata, fixed at construction, to each listener.
     */
    constructor(metadata: MediaMetadata) : this(0, metadata)

    /**
     * Kind 1: the two-argument invoke reports a FlagSet as Player.Events for this player.
     */
    constructor(player: Player) : this(1, player)

    /**
     * Kind 2: invoke reports the player's available commands as read at call time.
     */
    constructor(player: ExoPlayerImpl) : this(2, player)

    /**
     * Kind 3 takes the else branch of the single-argument invoke.
     */
    constructor(event: j3.w_2.a_2) : this(3, event)

    /**
     * Kind 4 is the DrmSessionManagerProvider role served by get.
     */
    constructor(result: DrmSessionManager) : this(4, result)

    constructor(source: p4.c_2) : this(5, source)

    /**
     * Kinds 6 and 7 are the two LiveData observers in onChanged, with 7 as the fallback.
     */
    constructor(activity: GalleryActivity) : this(6, activity)

    constructor(activity: GalleryListCameraActivity) : this(7, activity)

    /**
     * Kinds 8, 9 and 10 are the three Firebase task handlers in onComplete; 10 is the fallback
     * branch.
     */
    constructor(activity: SignInWithEmailForgotPasswordActivity) : this(8, activity)

    constructor(activity: SigninWithEmailStep3NewAccountActivity) : this(9, activity)

    constructor(activity: SigninWithEmailStep4CheckEmailActivity) : this(10, activity)

    /**
     * Kinds 11 and 12 are the two delete confirmations in onPreferenceClick, with 12 as the
     * fallback.
     */
    constructor(fragment: ViewerCameraSettingsActivity.SettingsFragment) : this(11, fragment)

    constructor(fragment: ViewerSettingsActivity.SettingsFragment) : this(12, fragment)

    /**
     * Kind 6 fills the gallery; every other kind is treated as the gallery camera list. Both hide
     * the progress bar on SUCCESS and ERROR and show it on LOADING.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            6 -> {
                val activity = target as GalleryActivity
                val resource = value as Resource<*>

                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        activity.progressLayout().visibility = View.GONE

                        // A null data list on SUCCESS only hides the progress bar. images is a
                        // shared static list: when a different list arrives the old one is emptied
                        // before the reference is replaced, and when the same object arrives the
                        // clear is skipped so the new data is not wiped.
                        val imageArray = resource.data as ArrayList<*>?
                        if (imageArray != null) {
                            if (GalleryActivity.images !== imageArray) GalleryActivity.images.clear()
                            GalleryActivity.images = imageArray
                            activity.displayImages(imageArray)
                        }
                    }
                    Resource.Status.ERROR -> {
                        activity.progressLayout().visibility = View.GONE
                        val recyclerView = activity.binding.recyclerView as RecyclerView
                        // resource.message!! requires every ERROR to carry a message; a null
                        // message throws here.
                        Snackbar.make(recyclerView, resource.message!!, Snackbar.LENGTH_LONG).show()
                    }
                    Resource.Status.LOADING -> activity.progressLayout().visibility = View.VISIBLE
                }
            }
            else -> {
                val activity = target as GalleryListCameraActivity
                val resource = value as Resource<*>
                Timber.d("NEW CAMERA : %s", resource.status)

                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        // Cameras are appended to whatever the activity already holds; nothing is
                        // cleared first, and the adapter is notified only when the list is
                        // non-empty.
                        val itemsList = resource.data as List<Camera>
                        if (itemsList.isNotEmpty()) {
                            activity.cameras.addAll(itemsList)
                            activity.galleryListCameraAdapter.notifyDataSetChanged()
                        } else {
                            activity.mEmptyView.visibility = View.VISIBLE
                        }
                        activity.llProgressBar.visibility = View.GONE
                    }
                    Resource.Status.ERROR -> activity.llProgressBar.visibility = View.GONE
                    Resource.Status.LOADING -> activity.llProgressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Kind 11 confirms deletion of the current camera, any other kind deletion of this viewer.
     * Both dialogs are non-cancellable; Yes goes to an ActionDialogClickListener built with the
     * fragment, and No has a null listener, so it only dismisses.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            11 -> {
                val fragment = target as ViewerCameraSettingsActivity.SettingsFragment
                Timber.d("DELETE CAMERA...")
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(fragment.requireContext().getString(R.string.delete_camera_title))
                val context = fragment.requireContext()
                val camera = fragment.camera
                // The camera's name fills the placeholder in the confirmation text.
                val message = context.getString(R.string.delete_camera_confirm, camera.name)
                builder.setMessage(message)
                builder.setCancelable(false)
                builder.setPositiveButton(fragment.requireContext().getString(R.string.dialog_yes), ActionDialogClickListener(fragment))
                builder.setNegativeButton(fragment.requireContext().getString(R.string.dialog_no), null)
                builder.show()
                return true
            }
            else -> {
                val fragment = target as ViewerSettingsActivity.SettingsFragment
                Timber.d("DELETE VIEWER...")

                val context = fragment.requireContext()
                // The phone is stored as JSON under "phone" in the "mitchCamera" preferences and
                // parsed with a Gson from GsonFactory for the Phone type.
                val gson = GsonFactory.create(GsonBuilder(), Phone::class.java)
                val json = context.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE)
                    .getString("phone", "")
                val phone = if (json != null) {
                    gson.fromJson(json, Phone::class.java)
                } else {
                    null
                }
                // The name falls back to an empty string when no phone is parsed or the parsed
                // object is not a Viewer.
                val phoneName = (phone as? Viewer)?.name ?: ""

                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(fragment.requireContext().getString(R.string.delete_viewer_title))
                val message = fragment.requireContext().getString(R.string.delete_viewer_confirm, phoneName)
                builder.setMessage(message)
                builder.setCancelable(false)
                builder.setPositiveButton(fragment.requireContext().getString(R.string.dialog_yes), ActionDialogClickListener(fragment))
                builder.setNegativeButton(fragment.requireContext().getString(R.string.dialog_no), null)
                builder.show()
                return true
            }
        }
    }

    /**
     * Kind 1 only: the ListenerSet iteration-finished callback wraps the accumulated flags in
     * Player.Events and passes them, with the player, to each listener's onEvents.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        val player = target as Player
        (listener as Player.Listener).onEvents(player, Player.Events(flags))
    }

    /**
     * Kinds 0 and 2 each forward a specific value to Player listeners; any other kind, in practice
     * 3, falls to the else branch.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            0 -> {
                val metadata = target as MediaMetadata
                (listener as Player.Listener).onMediaMetadataChanged(metadata)
            }
            2 -> {
                val player = target as ExoPlayerImpl
                (listener as Player.Listener).onAvailableCommandsChanged(player.availableCommands)
            }
            else -> {
                // The cast only checks the target's type; nothing from it is used, and each
                // listener is cast to j3.w_2 and has e0 called on it.
                target as j3.w_2.a_2
                (listener as j3.w_2).e0()
            }
        }
    }

    /**
     * Three Firebase task handlers; each re-enables its buttons and hides progress after success
     * and failure alike.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            8 -> {
                val activity = target as SignInWithEmailForgotPasswordActivity
                val message: String
                if (task.isSuccessful) {
                    // On success a non-cancellable dialog shows text built around the activity's
                    // email, and OK is handled by UpdateClickListener.
                    val dialog = AlertDialog.Builder(activity).create()
                    dialog.setTitle(activity.getString(R.string.password_forgot_reset_ok_title))
                    val info = activity.getString(R.string.password_forgot_reset_ok_info, activity.email)
                    dialog.setMessage(info)
                    dialog.setCancelable(false)
                    dialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.dialog_ok),
                        UpdateClickListener(activity)
                    )
                    dialog.show()
                } else {
                    message = activity.getString(R.string.check_email_error)
                    activity.showMessage(message)
                }
                val buttonPasswordReset = activity.buttonPasswordReset
                buttonPasswordReset.isEnabled = true
                activity.hideProgress()
            }
            9 -> {
                val activity = target as SigninWithEmailStep3NewAccountActivity

                if (task.isSuccessful) {
                    val auth = activity.mAuth
                    // On success both currentUser and username must be non-null, or the !!
                    // operators throw.
                    val user = auth.currentUser!!

                    val uid = user.uid
                    val username = activity.username!!
                    val newUser = User(uid, username, false)

                    // The flag passed to saveUser mirrors isEmailVerified; only an unverified user
                    // is sent a verification email and taken to the check-email screen with email
                    // and password extras.
                    if (user.isEmailVerified) {
                        b@ run { activity.saveUser(newUser, true) }
                    } else {
                        activity.saveUser(newUser, false)
                        // The verification task is not awaited; the check-email screen opens right
                        // away.
                        user.sendEmailVerification()
                        //redirect to email check activity
                        val intent = Intent(
                            activity.applicationContext,
                            SigninWithEmailStep4CheckEmailActivity::class.java
                        )
                        intent.putExtra(activity.extraEmail, activity.email)
                        intent.putExtra(activity.extraPassword, activity.password)
                        activity.startActivityForResult(intent, activity.requestCode)
                    }
                } else {
                    Timber.e("createUserWithEmail: failure%s", task.exception)
                    val message = activity.getString(R.string.error_account_creating, 5)
                    activity.showMessage(message)
                }
                activity.hideProgress()
                val buttonUsernameSignIn = activity.buttonUsernameSignIn
                buttonUsernameSignIn.isEnabled = true
            }
            else -> {
                // Kind 10: shows success or error text, then re-enables the sign-in and resend
                // buttons in both cases.
                val activity = target as SigninWithEmailStep4CheckEmailActivity

                val message: String
                if (task.isSuccessful) {
                    message = activity.getString(R.string.check_email_ok)
                } else {
                    message = activity.getString(R.string.check_email_error)
                }
                activity.showMessage(message)
                val buttonCheckEmailSignIn = activity.buttonCheckEmailSignIn
                buttonCheckEmailSignIn.isEnabled = true
                activity.buttonCheckEmailResend.isEnabled = true
                activity.hideProgress()
            }
        }
    }

    /**
     * The media item is ignored: every item gets the same manager captured by the kind-4
     * constructor.
     */
    override fun get(item: MediaItem): DrmSessionManager {
        return target as DrmSessionManager
    }
}
