package com.fenretec.camera;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.camera.CameraStreamSession;
import app.device.DeviceUtils;
import app.device.PreferencesHelper;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.activity.signin.SignInActivity;
import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraAlarmSettingsActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity;
import com.fenretec.camera.activity.viewer.ViewerSettingsActivity;
import com.fenretec.camera.service.camera.CameraService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A camera's settings, alarm and info, and the deletions, from the viewer, against the server stand-in and a running camera. */
@RunWith(RobolectricTestRunner.class)
public class ViewerSettingsTest {
    /**
     * Every activity opened through open(), so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    private JSONObject[] account;
    private String id;
    private ServiceController<CameraService> service;
    private CameraStreamSession session;

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        screens.add(Robolectric.buildActivity(type, intent).setup());
        // setup() has created, started and resumed the screen before it is returned.
        return type.cast(screens.get(screens.size() - 1).get());
    }

    private ViewerCameraSettingsActivity openSettings() {
        return open(ViewerCameraSettingsActivity.class, new Intent().putExtra("camera", Host.serverCamera(id)));
    }

    @SuppressWarnings("unchecked")
    private static <F extends PreferenceFragmentCompat> F fragment(AppCompatActivity screen) {
        return (F) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Waits up to 15 seconds for a showing AlertDialog with exactly this message, then presses its
     * positive button. Matching the message keeps an earlier dialog from being confirmed.
     */
    private static void confirm(String message) {
        Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }, 15000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        // Index 0 is the user, 1 the camera phone named "Garden" with motion detection on, 2 this
        // viewer phone, stored as the current phone.
        account = Host.account(true, c -> {
            c.setName("Garden");
            c.setDetectionMotion(true);
        });
        id = account[1].getString("_id");
        Host.store(account[2]);
    }

    /** The camera phone's CameraService, in the same run; then this phone is the viewer again. */
    private void connectCamera() {
        Host.store(account[1]);
        service = Host.startCamera(null);
        // Kept to check what the running camera itself received.
        session = service.get().getCameraManager();
        Host.store(account[2]);
    }

    @After
    public void tearDown() {
        // Skips screens a test already destroyed.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    @Test
    public void renameAndMotionOffReachTheCameraAndServerAndAreConfirmed() {
        // Taken before the screens open, so the rename below is among its events.
        List<String> events = Host.events();
        ViewerCameraSettingsActivity screen = openSettings();
        ViewerCameraSettingsActivity.SettingsFragment settings = fragment(screen);
        Host.waitFor(() -> settings.getSocket().connected(), 10000);
        connectCamera();
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_camera_online)), 20000);

        EditTextPreference name = settings.findPreference("name_camera");
        // Does what a user edit does: the text is set only if the change listener accepts it.
        if (name.callChangeListener("Porch")) name.setText("Porch");
        // Waits for loading to end as well as for the success text, so the checks below see the
        // finished update.
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_update_ok)) && !settings.isLoading(), 20000);
        assertEquals("Porch", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals("Porch", session.getMCamera().getName());
        assertTrue(events.contains("NAME_CAMERA_CHANGED Porch"));
        // The rename is also saved in the stored phone JSON, as a quoted string.
        assertTrue(app.getSharedPreferences("mitchCamera", 0).getString("phone", "").contains("\"Porch\""));
        assertEquals("Porch", Host.phone(id).optString("name"));

        // Motion detection starts on, so this click turns it off; loading begins during the click.
        settings.findPreference("motion_detection").performClick();
        assertTrue(settings.isLoading());
        Host.waitFor(() -> !settings.isLoading(), 20000);
        // Sensitivity is disabled while motion detection is off.
        assertFalse(settings.findPreference("sensitivity").isEnabled());
        assertFalse(session.getMCamera().getDetectionMotion());
        assertFalse(Host.serverCamera(id).getDetectionMotion());
        assertTrue(Host.describe(screen).contains(app.getString(R.string.settings_update_ok)));
    }

    @Test
    public void alarmChosenIsSentAndSavedAndInfoShowsTheCamera() {
        ViewerCameraSettingsActivity screen = openSettings();
        connectCamera();
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_camera_online)), 20000);
        ViewerCameraSettingsActivity.SettingsFragment settings = fragment(screen);
        settings.findPreference("alarm_sound").performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        ViewerCameraAlarmSettingsActivity alarm = open(ViewerCameraAlarmSettingsActivity.class, started);
        // Registers the third siren's length, 1000 ms with no preparation delay, since
        // Robolectric's media player fails on a source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DeviceUtils.INSTANCE.rawResourceUri(app, R.raw.siren_3)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        alarm.findViewById(R.id.radio_button_alarm_3).performClick();
        // Progress 3 is expected to arrive as a duration of 60 below.
        alarm.durationSeekBar.setProgress(3);
        alarm.validateButton.performClick();
        // Robolectric does not pass a result between activities built separately, so the alarm
        // screen's result is handed to the settings screen here.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(alarm).getResultIntent());
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_update_ok)) && !settings.isLoading(), 20000);
        Host.waitFor(() -> Host.serverCamera(id).getSoundAlarm() == 3 && Host.serverCamera(id).getDurationAlarm() == 60
                && session.getMCamera().getSoundAlarm() == 3 && session.getMCamera().getDurationAlarm() == 60, 20000);

        settings.findPreference("info").performClick();
        assertTrue(Host.describe(Host.next(15000)).contains("Garden"));
    }

    @Test
    public void deletingACameraRemovesItFromTheServerAndTheList() {
        connectCamera();
        ListCameraActivity list = open(ListCameraActivity.class, null);
        Host.waitFor(() -> Host.describe(list).contains("Garden"), 10000);
        // Kept from before the deletion, to open settings on the deleted camera later.
        Camera garden = Host.serverCamera(id);
        ViewerCameraSettingsActivity screen = openSettings();
        fragment(screen).findPreference("delete_camera").performClick();
        // Two dialogs: the question, then the confirmation of the deletion.
        confirm(app.getString(R.string.delete_camera_confirm, "Garden"));
        confirm(app.getString(R.string.delete_camera_confirm_ok, "Garden"));
        Host.waitFor(screen::isFinishing, 15000);
        assertEquals("not found", Host.phone(id).optString("message"));
        Host.waitFor(() -> !Host.describe(list).contains("Garden"), 10000);

        // A second delete fails on the server after its screen is left
        List<Throwable> crashes = Host.crashes();
        ViewerCameraSettingsActivity again = open(ViewerCameraSettingsActivity.class, new Intent().putExtra("camera", garden));
        ViewerCameraSettingsActivity.SettingsFragment settings = fragment(again);
        settings.findPreference("delete_camera").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // The screen is destroyed while the server's reply is still due; for 2 seconds after, no
        // crash may occur.
        screens.get(screens.size() - 1).pause().stop().destroy();
        // A real 2-second wait run through waitFor, giving late replies time to arrive on the
        // destroyed screen.
        long settled = System.currentTimeMillis() + 2000;
        Host.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void deletingTheViewerThenTheAccountEndAtSignIn() throws Exception {
        connectCamera();
        ViewerSettingsActivity.SettingsFragment viewer = fragment(open(ViewerSettingsActivity.class, null));
        // With the stored phone cleared, the first click only shows a dialog, which is dismissed;
        // the phone is then stored again for the real deletion.
        PreferencesHelper.INSTANCE.clearPhone(app);
        viewer.findPreference("delete_viewer").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Host.store(account[2]);
        viewer.findPreference("delete_viewer").performClick();
        // The viewer phone is named "Phone" in the message.
        confirm(app.getString(R.string.delete_viewer_confirm, "Phone"));
        confirm(app.getString(R.string.delete_viewer_confirm_ok));
        assertEquals(SignInActivity.class, Host.next(15000).getClass());
        assertEquals("not found", Host.phone(account[2].getString("_id")).optString("message"));

        // Clears the first sign-in start, so next() returns the one after the account deletion.
        shadowOf(app).clearNextStartedActivities();
        fragment(open(ViewerSettingsActivity.class, null)).findPreference("delete_account").performClick();
        confirm(app.getString(R.string.delete_account_confirm));
        confirm(app.getString(R.string.delete_account_confirm_ok));
        assertEquals(SignInActivity.class, Host.next(15000).getClass());
        // Deleting the account removes the user and its camera on the server.
        assertEquals("unknown user", Host.<JSONObject>rest("GET", "users/firebase/" + account[0].getString("idUserFirebase"), null).optString("message"));
        assertEquals("not found", Host.phone(id).optString("message"));
        // The stored user becomes the text "null", not a missing key.
        assertEquals("null", app.getSharedPreferences("mitchCamera", 0).getString("user", ""));
    }
}
