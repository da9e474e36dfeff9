package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.widget.CompoundButton;

import app.camera.CameraStreamSession;
import com.fenretec.camera.activity.camera.CameraNoViewActivity;
import com.fenretec.camera.activity.camera.CameraSettingsActivity;
import com.fenretec.camera.service.camera.CameraService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import repository.CacheRepository;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** CameraService reports preview and battery, switches lens, stores motion pictures offline. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private String id;
    private List<String> events;
    private ServiceController<CameraService> service;
    private ActivityController<?> screen;

    /**
     * The cache is read on the io thread while the test thread blocks for the count. Failures are
     * rethrown unchecked so the count works inside wait lambdas.
     */
    private int cached() {
        try {
            return io.submit(() -> ((CacheRepository) KoinJavaComponent.get(CacheRepository.class)).getAll().size()).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        id = Host.account(true, c -> {
            c.setResolution(1);
            c.setDetectionMotion(true);
        })[1].getString("_id");
        events = Host.events();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        ShadowLooper.idleMainLooper();
        // Stops the io thread this instance created.
        io.shutdown();
    }

    @Test
    public void cameraReportsPreviewAndBatteryAndSwitchesLens() {
        service = Host.startCamera(null);
        // Over 100 characters means the camera sent a real preview, not an empty one.
        Host.waitFor(() -> Host.phone(id).optString("previewImage").length() > 100, 20000);

        // Level 42 of scale 100 must arrive on the server as batteryLevel 42.0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Host.waitFor(() -> Host.phone(id).optDouble("batteryLevel") == 42.0, 15000);

        CameraStreamSession session = service.get().getCameraManager();
        // The current lens is recorded so the wait can see it change after the save.
        boolean front = session.getMCamera().getTypeCamera();
        CameraSettingsActivity own = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
        ((CompoundButton) own.findViewById(R.id.switch_front_camera)).toggle();
        own.findViewById(R.id.btn_save_camera_settings).performClick();
        Host.waitFor(() -> session.getMCamera().getTypeCamera() != front, 15000);
    }

    @Test
    public void motionStoresPicturesOfflineAndUploadsThemWhenTheNetworkReturns() throws Exception {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The network is turned off before the screen opens, so motion pictures have nowhere to
        // upload.
        shadowOf(network).setDefaultNetworkActive(false);
        screen = Robolectric.buildActivity(CameraNoViewActivity.class).setup();
        Intent[] started = new Intent[1];
        // CameraNoViewActivity starts CameraService. Other started services are skipped until that
        // one appears.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(CameraService.class.getName()), 15000);
        service = Host.startCamera(started[0]);
        CameraStreamSession session = service.get().getCameraManager();

        // 1.5 s without frames must give no motion event, proving the later event comes from the
        // fed frames.
        long steady = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > steady, 5000);
        assertTrue(events.stream().noneMatch(e -> e.contains("Motion detected")));
        VideoFrame dark = new VideoFrame(JavaI420Buffer.allocate(320, 240), 0, 0);
        Host.waitFor(() -> {
            // The same frame is fed again on every poll until the detector reports motion.
            session.getMotionDetector().onFrame(dark);
            return events.stream().anyMatch(e -> e.contains("Motion detected"));
        }, 10000);
        // Offline, three pictures sit in the cache, none reach the gallery, and a motion push
        // still names the camera.
        Host.waitFor(() -> cached() == 3, 20000);
        assertEquals(0, Host.gallery(id).length());
        JSONArray pushes = Host.rest("GET", "admin/pushes", null);
        boolean reported = false;
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            reported |= push.getString("typeAction").equals("CAMERA_MOTION_EVENTS_NEW") && push.getString("dataJSON").contains(id);
        }
        assertTrue(reported);

        // Once the network is back, all three pictures upload and the cache empties.
        shadowOf(network).setDefaultNetworkActive(true);
        Host.waitFor(() -> Host.gallery(id).length() == 3 && cached() == 0, 40000);
    }
}
