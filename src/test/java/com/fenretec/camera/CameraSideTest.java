package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenretec.camera.activity.camera.CameraNoViewActivity;
import com.fenretec.camera.activity.camera.CameraPermissionsActivity;
import com.fenretec.camera.activity.camera.CameraSettingsActivity;
import com.fenretec.camera.activity.camera.LogsCameraInfo;
import com.fenretec.camera.activity.LoadingActivity;
import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraActivity;
import com.fenretec.camera.receiver.ActionNotificationReceiver;
import com.fenretec.camera.service.MyFirebaseMessagingService;
import com.fenretec.camera.service.camera.CameraService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Switching role, the camera phone's screen and its own screens, push messages, the "pause" action. */
@RunWith(RobolectricTestRunner.class)
public class CameraSideTest {
    private Application app;
    private URI url;

    @Before
    public void setUp() throws Exception {
        url = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** A user and its camera, switched off, on the server, stored as this phone's user and phone. */
    private static String storedCamera(boolean premium) throws Exception {
        // Index 1 of account's {user, camera, viewer} is the camera. Its server id keys the later
        // lookups.
        return Host.account(premium, c -> c.setStatusCamera(false))[1].getString("_id");
    }

    /**
     * Sends what CameraService broadcasts to the camera screen. Idling the main looper delivers it
     * before the next assertion reads the views.
     */
    private void send(CameraService.CameraEvent event, String info) {
        Intent intent = new Intent("broadCastCameraService").putExtra("eventCameraService", event).putExtra("info", info);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraScreenSwitchEventsIdleAndRestart() throws Exception {
        String id = storedCamera(true);
        ActivityController<CameraNoViewActivity> controller = Robolectric.buildActivity(CameraNoViewActivity.class).setup();
        CameraNoViewActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Premium accounts see the logs entry. ownScreensAndPremiumLogs checks that it is hidden
        // otherwise.
        assertTrue(nav.getMenu().findItem(R.id.nav_logs_camera).isVisible());
        while (shadowOf(app).getNextStartedService() != null) ;
        ((CompoundButton) activity.findViewById(R.id.switch_camera_status)).setChecked(true);
        // The drain above empties earlier service starts, so the poll below sees only the start
        // caused by the switch.
        Host.waitFor(() -> Host.phone(id).optBoolean("statusCamera"), 15000);
        Host.waitFor(() -> {
            // Each poll also runs two seconds of main-looper time, so a start posted with a delay
            // comes due.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent s = shadowOf(app).getNextStartedService();
            return s != null && s.getComponent().getClassName().equals(CameraService.class.getName());
        }, 15000);

        TextView users = activity.findViewById(R.id.text_view_users_info);
        // Empty info means the camera is ready with no users. USERS_LOGS puts its info into the
        // count text.
        send(CameraService.CameraEvent.CAMERA_IS_READY, "");
        assertEquals(app.getString(R.string.camera_on_no_users), users.getText().toString());
        send(CameraService.CameraEvent.USERS_LOGS, "2");
        assertEquals(app.getString(R.string.camera_on_users, "2"), users.getText().toString());

        View idle = activity.findViewById(R.id.ll_mode_idle);
        activity.findViewById(R.id.btn_camera_idle).performClick();
        assertEquals(View.VISIBLE, idle.getVisibility());
        // A single ACTION_DOWN, with no matching up event, must hide the idle overlay.
        activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, idle.getVisibility());

        while (shadowOf(app).getNextStartedService() != null) ;
        // After a DISCONNECTED error, pausing and resuming the screen must start CameraService
        // again within five seconds of looper time.
        send(CameraService.CameraEvent.ERROR_CAMERA, "DISCONNECTED");
        controller.pause().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        while (shadowOf(app).getNextStoppedService() != null) ;
        ((CompoundButton) activity.findViewById(R.id.switch_camera_status)).setChecked(false);
        // Switching off stops the service with no looper idling, and shows the off text.
        assertEquals(CameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.camera_status_off), users.getText().toString());
    }

    @Test
    public void ownScreensAndPremiumLogs() throws Exception {
        // Not premium, so the logs menu entry below must be hidden.
        String id = Host.account(false, c -> c.setName("Porch"))[1].getString("_id");
        CameraNoViewActivity camera = Robolectric.buildActivity(CameraNoViewActivity.class).setup().get();
        assertFalse(((NavigationView) camera.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logs_camera).isVisible());

        TextView logs = Robolectric.buildActivity(LogsCameraInfo.class).setup().get().findViewById(R.id.text_view_logs);
        // The log screen must already hold the entry for the service start made by the camera
        // screen just above.
        assertTrue(logs.getText().toString().contains("startService CameraNoViewActivity"));

        // A plain start. It returns once the server has counted a new connection for this camera.
        ServiceController<CameraService> service = Host.startCamera(null);
        CameraSettingsActivity settings = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edit_text_camera_name)).setText("Porch East");
        ((CompoundButton) settings.findViewById(R.id.switch_motion_detection)).setChecked(true);
        settings.findViewById(R.id.btn_save_camera_settings).performClick();
        // Saving must end the settings screen. The name and detection flag are checked on the
        // server further down.
        Host.waitFor(settings::isFinishing, 15000);
        // Two levels, each awaited on the server, show that a later change is sent too, not only a
        // first reading.
        for (int level : new int[]{42, 43}) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100));
            Host.waitFor(() -> Host.phone(id).optDouble("batteryLevel") == level, 15000);
        }
        assertEquals("Porch East", Host.phone(id).getString("name"));
        assertTrue(Host.phone(id).getBoolean("detectionMotion"));
        // The camera screen, still open, picks up the new name as its title.
        assertEquals("Porch East", camera.getSupportActionBar().getTitle().toString());
        // Destroyed here so the service does not stay up during the permission checks below.
        service.destroy();

        CameraPermissionsActivity permissions = Robolectric.buildActivity(CameraPermissionsActivity.class).setup().get();
        // The screen asks for both permissions in one request.
        assertEquals(2, shadowOf(permissions).getLastRequestedPermission().requestedPermissions.length);
        permissions.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted, the screen finishes at once with RESULT_OK.
        assertTrue(permissions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
    }

    @Test
    public void switchRoleBothWays() throws Exception {
        String id = storedCamera(false);
        Activity screen = Robolectric.buildActivity(CameraNoViewActivity.class).setup().get();
        // Each step pairs a menu action with the phone type the server must hold afterwards: 1
        // leads to the list, 2 to the camera screen.
        for (int[] step : new int[][]{{R.id.nav_switch_viewer, 1}, {R.id.nav_switch_camera, 2}}) {
            while (shadowOf(app).getNextStartedActivity() != null) ;
            ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(step[0], 0);
            // The drain above leaves only the activity started by the menu action for next() to
            // open.
            screen = Host.next(15000);
            assertEquals(step[1] == 1 ? ListCameraActivity.class : CameraNoViewActivity.class, screen.getClass());
            // The role change must reach the server as the phone's type, not only change the
            // screen.
            assertEquals(step[1], Host.phone(id).getInt("type"));
        }
    }

    /**
     * Builds a push whose typeAction and dataJSON are plain strings, as the messaging service
     * reads them.
     */
    private static RemoteMessage push(String typeAction, String dataJSON) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server");
        bundle.putString("typeAction", typeAction);
        bundle.putString("dataJSON", dataJSON);
        return new RemoteMessage(bundle);
    }

    /**
     * Returns the posted notification with exactly that title, or fails the test.
     */
    private Notification titled(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void pushesPostTheirNotifications() throws Exception {
        storedCamera(false);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String data = "{\"idCamera\":\"c1\",\"nameCamera\":\"Garage\"}";
        // Each known typeAction must post a notification titled with the nameCamera from dataJSON.
        service.onMessageReceived(push("CAMERA_STATE_CONNECTED", data));
        titled(app.getString(R.string.notif_camera_connected_title, "Garage"));
        service.onMessageReceived(push("CAMERA_STATE_DISCONNECTED", data));
        Notification disconnected = titled(app.getString(R.string.notif_camera_disconnected_title, "Garage"));
        service.onMessageReceived(push("CAMERA_THREAD_STOP", data));
        titled(app.getString(R.string.notif_camera_detection_stop_title, "Garage"));
        // Later pushes must not cancel the content intent of the disconnected notification.
        assertFalse(shadowOf(disconnected.contentIntent).isCanceled());
        // An unknown typeAction must be ignored without throwing.
        service.onMessageReceived(push("SOMETHING_NEW", data));

        service.onMessageReceived(push("CAMERA_MOTION_EVENTS_NEW", data));
        Notification motion = titled(app.getString(R.string.notif_new_detection_title, "Garage"));
        // Tapping a motion notification opens the list in GALLERY mode. Action 0 watches live and
        // action 1 pauses detection for c1.
        Intent tap = shadowOf(motion.contentIntent).getSavedIntent();
        assertEquals(ListCameraActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("GALLERY", String.valueOf(tap.getSerializableExtra("TYPE_INTENT")));
        Intent view = shadowOf(motion.actions[0].actionIntent).getSavedIntent();
        assertEquals("WATCH_LIVE", String.valueOf(view.getSerializableExtra("TYPE_INTENT")));
        assertEquals("Garage", view.getStringExtra("CAMERA_NAME"));
        Intent pause = shadowOf(motion.actions[1].actionIntent).getSavedIntent();
        assertEquals(ActionNotificationReceiver.class.getName(), pause.getComponent().getClassName());
        assertEquals("c1", pause.getStringExtra("CAMERA_ID"));

        // A stored phone of type 1 makes the list screen forward the watch-live intent to the live
        // view.
        app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().putString("phone", "{\"type\":1}").commit();
        Robolectric.buildActivity(ListCameraActivity.class, view).setup();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerCameraActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("Garage", live.getStringExtra("CAMERA_NAME"));

        service.onMessageReceived(push("CAMERA_STREAMING_TO_CAMERA", data));
        // Streaming to the camera must send the app back through the loading screen.
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        String id = storedCamera(false);
        // A refreshed messaging token must reach the server as the phone's tokenCloudMessaging.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        Host.waitFor(() -> "token-42".equals(Host.phone(id).optString("tokenCloudMessaging")), 15000);
    }

    /**
     * Calls the receiver directly, as the pause action would, for the given camera id.
     */
    private ActionNotificationReceiver pause(String idCamera) {
        ActionNotificationReceiver receiver = new ActionNotificationReceiver();
        receiver.onReceive(app, new Intent(app, ActionNotificationReceiver.class)
                .putExtra("CAMERA_ID", idCamera).putExtra("NOTIFICATION_ID", 7).putExtra("GROUP_SUMMARY_ID", 8));
        return receiver;
    }

    @Test
    public void pauseTurnsDetectionOffOrTimesOut() throws Exception {
        String idCamera = UUID.randomUUID().toString();
        // One-element arrays let the socket callbacks hand values back, since lambdas capture only
        // effectively final locals.
        JSONObject[] command = new JSONObject[1];
        boolean[] joined = new boolean[1];
        Socket camera = IO.socket(url.toString());
        camera.on("id", a -> {
            try {
                // This socket acts as the camera. It joins idCamera's settings room, then pings so
                // the test knows when the server answers.
                camera.emit("joinRoom", new JSONObject().put("idSocket", a[0]).put("nameRoom", idCamera + "_settings"));
                camera.emit("pingCamera", new JSONObject().put("idSocketCamera", a[0]));
            } catch (Exception ignored) {
            }
        });
        camera.on("message", a -> {
            try {
                // Every command is answered with response true and the same key, as a camera
                // accepting it would.
                command[0] = (JSONObject) a[0];
                camera.emit("messageToViewer", new JSONObject().put("nameRoomSettings", idCamera + "_settings")
                        .put("response", true).put("key", command[0].getString("key")));
            } catch (Exception ignored) {
            }
        });
        camera.on("pingCamera", a -> joined[0] = true);
        camera.connect();
        // joinRoom was emitted before pingCamera on this socket, so the join has gone out before
        // the pause starts.
        Host.waitFor(() -> joined[0], 15000);
        pause(idCamera);
        Host.waitFor(() -> app.getString(R.string.pause_detection_ok).equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The pause must ask for motion_detection with infoUpdate false.
        assertEquals("motion_detection", command[0].getString("key"));
        assertFalse(command[0].getBoolean("infoUpdate"));
        camera.disconnect();

        // No socket is in this room, so nothing answers and the receiver's timeout must fire.
        ActionNotificationReceiver alone = pause(UUID.randomUUID().toString());
        Host.waitFor(() -> alone.getHandler() != null, 15000);
        // Main-looper time runs one second past getTimeoutMs so the timeout callback is due.
        ShadowLooper.idleMainLooper(alone.getTimeoutMs() + 1000, TimeUnit.MILLISECONDS);
        Host.waitFor(() -> app.getString(R.string.pause_detection_timeout).equals(ShadowToast.getTextOfLatestToast()), 15000);
    }
}
