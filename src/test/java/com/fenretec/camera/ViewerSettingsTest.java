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

import api.ApiResponse;
import api.CameraApi;
import api.PhoneTypeAdapter;
import app.camera.CameraStreamSession;
import app.device.PreferencesHelper;
import com.fenretec.camera.activity.signin.SignInActivity;
import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity;
import com.fenretec.camera.activity.viewer.ViewerSettingsActivity;
import com.fenretec.camera.models.*;
import com.fenretec.camera.service.ConnectionEvent;
import com.google.gson.GsonBuilder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import repository.CacheRepository;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Jobs 20-21: a camera's settings and the deletions, from the viewer, against the server stand-in and a camera session. */
@RunWith(RobolectricTestRunner.class)
public class ViewerSettingsTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    private CameraApi api;
    private User user;
    private Camera camera;
    private Viewer viewer;
    private CameraStreamSession session;

    private static <T> T sync(Function2<CoroutineScope, Continuation<? super T>, Object> call) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private Response<Camera> serverCamera() {
        return sync((s, c) -> api.fetchCamera(camera.get_id(), c));
    }

    private void store(Phone phone) {
        String json = new GsonBuilder().registerTypeAdapter(Phone.class, new PhoneTypeAdapter()).create().toJson(phone, Phone.class);
        app.getSharedPreferences("mitchCamera", 0).edit().putString("phone", json).commit();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        screens.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(screens.get(screens.size() - 1).get());
    }

    @SuppressWarnings("unchecked")
    private static <F extends PreferenceFragmentCompat> F fragment(AppCompatActivity screen) {
        return (F) screen.getSupportFragmentManager().getFragments().get(0);
    }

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
        api = KoinJavaComponent.get(CameraApi.class);
        Response<ResponseUser> added = sync((s, c) -> api.addUser(new User("fb-" + UUID.randomUUID(), "Ann", true), c));
        user = added.body().getUser();
        PreferencesHelper.INSTANCE.saveUser(app, user);
        Camera garden = new Camera(user.get_id(), "Garden", true);
        garden.setLocalTime("2024_01_02_03_04_05_000");
        garden.setDetectionMotion(true);
        camera = (Camera) this.<ApiResponse<Phone>>sync((s, c) -> api.addPhone(garden, c)).getData();
        viewer = (Viewer) this.<ApiResponse<Phone>>sync((s, c) -> api.addPhone(new Viewer(user.get_id(), "Phone"), c)).getData();
        store(viewer);
    }

    /** The camera phone's session, as in LiveViewTest. */
    private void connectCamera() {
        store(camera);
        session = new CameraStreamSession(app, serverCamera().body(), new CameraStreamSession.CameraListener() {
            public void onReady() {}
            public void onLog(String infoLogs, boolean isError) {}
            public void onConnectionsChanged(ConnectionEvent event, int countUsers) {}
        }, null, api, KoinJavaComponent.get(CacheRepository.class));
        session.initCamera();
        Host.waitFor(() -> serverCamera().body().getTokenFluxCamera() != null, 20000);
        store(viewer);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        if (session == null) return;
        session.getAppRtcClient().disconnectFromRoom();
        session.getPeerConnectionClient().close();
    }

    @Test
    public void renameAndMotionOffReachTheCameraAndServerAndAreConfirmed() {
        ViewerCameraSettingsActivity screen = open(ViewerCameraSettingsActivity.class, new Intent().putExtra("camera", camera));
        ViewerCameraSettingsActivity.SettingsFragment settings = fragment(screen);
        Host.waitFor(() -> settings.getSocket().connected(), 10000);
        connectCamera();
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_camera_online)), 20000);

        EditTextPreference name = settings.findPreference("name_camera");
        if (name.callChangeListener("Porch")) name.setText("Porch");
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_update_ok)) && !settings.isLoading(), 20000);
        assertEquals("Porch", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals("Porch", session.getMCamera().getName());
        assertTrue(app.getSharedPreferences("mitchCamera", 0).getString("phone", "").contains("\"Porch\""));
        assertEquals("Porch", serverCamera().body().getName());

        settings.findPreference("motion_detection").performClick();
        assertTrue(settings.isLoading());
        Host.waitFor(() -> !settings.isLoading(), 20000);
        assertFalse(settings.findPreference("sensitivity").isEnabled());
        assertFalse(session.getMCamera().getDetectionMotion());
        assertFalse(serverCamera().body().getDetectionMotion());
        assertTrue(Host.describe(screen).contains(app.getString(R.string.settings_update_ok)));
    }

    @Test
    public void alarmSoundAndDurationChosenAreSentAndSaved() {
        ViewerCameraSettingsActivity screen = open(ViewerCameraSettingsActivity.class, new Intent().putExtra("camera", camera));
        connectCamera();
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_camera_online)), 20000);
        ViewerCameraSettingsActivity.SettingsFragment settings = fragment(screen);
        settings.findPreference("alarm_sound").performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("alarmSound", 3).putExtra("alarmDuration", 60));
        Host.waitFor(() -> Host.describe(screen).contains(app.getString(R.string.settings_update_ok)) && !settings.isLoading(), 20000);
        Host.waitFor(() -> serverCamera().body().getSoundAlarm() == 3 && serverCamera().body().getDurationAlarm() == 60
                && session.getMCamera().getSoundAlarm() == 3 && session.getMCamera().getDurationAlarm() == 60, 20000);
    }

    @Test
    public void deletingACameraRemovesItFromTheServerAndTheList() {
        connectCamera();
        ListCameraActivity list = open(ListCameraActivity.class, null);
        Host.waitFor(() -> Host.describe(list).contains("Garden"), 10000);
        ViewerCameraSettingsActivity screen = open(ViewerCameraSettingsActivity.class, new Intent().putExtra("camera", camera));
        fragment(screen).findPreference("delete_camera").performClick();
        confirm(app.getString(R.string.delete_camera_confirm, "Garden"));
        confirm(app.getString(R.string.delete_camera_confirm_ok, "Garden"));
        Host.waitFor(screen::isFinishing, 5000);
        assertEquals(404, serverCamera().code());
        Host.waitFor(() -> !Host.describe(list).contains("Garden"), 10000);
    }

    @Test
    public void deletingTheViewerThenTheAccountEndAtSignIn() {
        connectCamera();
        fragment(open(ViewerSettingsActivity.class, null)).findPreference("delete_viewer").performClick();
        confirm(app.getString(R.string.delete_viewer_confirm, "Phone"));
        confirm(app.getString(R.string.delete_viewer_confirm_ok));
        assertEquals(SignInActivity.class, Host.next(5000).getClass());
        assertEquals(404, this.<Response<Phone>>sync((s, c) -> api.getPhoneById(viewer.get_id(), c)).code());

        shadowOf(app).clearNextStartedActivities();
        fragment(open(ViewerSettingsActivity.class, null)).findPreference("delete_account").performClick();
        confirm(app.getString(R.string.delete_account_confirm));
        confirm(app.getString(R.string.delete_account_confirm_ok));
        assertEquals(SignInActivity.class, Host.next(5000).getClass());
        assertEquals(401, this.<Response<ResponseUser>>sync((s, c) -> api.getUser(user.getIdUserFirebase(), "none", c)).code());
        assertEquals(404, serverCamera().code());
        assertEquals("null", app.getSharedPreferences("mitchCamera", 0).getString("user", ""));
    }
}
