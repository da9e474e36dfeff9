package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PhoneTypeAdapter;
import app.camera.CameraStreamSession;
import app.device.DeviceUtils;
import com.fenretec.camera.activity.camera.CameraNoViewActivity;
import com.fenretec.camera.activity.camera.CameraSettingsActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraActivity;
import com.fenretec.camera.models.Action;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.Phone;
import com.fenretec.camera.service.camera.AlarmCameraService;
import com.fenretec.camera.service.camera.CameraService;
import com.google.gson.GsonBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import repository.CacheRepository;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 11-15: CameraService streams to a viewer, obeys its commands and settings, reports battery, preview and motion. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private final OkHttpClient http = new OkHttpClient();
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private URI server;
    private JSONObject camera, viewer;
    private ServiceController<CameraService> service;
    private ActivityController<?> screen;

    private static <T> T get(Callable<T> read) {
        try {
            return read.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String call(String method, String path, JSONObject body) throws Exception {
        RequestBody content = body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json"));
        try (Response res = http.newCall(new Request.Builder().url(server.resolve(path).toString()).method(method, content).build()).execute()) {
            return res.body().string();
        }
    }

    private JSONObject phone() {
        return get(() -> new JSONObject(call("GET", "phones/" + camera.getString("_id"), null)));
    }

    private int galleryCount() {
        return get(() -> new JSONArray(call("GET", "gallery/phone/" + camera.getString("_id"), null)).length());
    }

    private int cached() {
        return get(() -> io.submit(() -> ((CacheRepository) KoinJavaComponent.get(CacheRepository.class)).getAll().size()).get());
    }

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        JSONObject user = new JSONObject(call("POST", "users", new JSONObject().put("idUserFirebase", UUID.randomUUID().toString())
                .put("userName", "Bea").put("isPremium", true))).getJSONObject("user");
        camera = new JSONObject(call("POST", "phones", new JSONObject().put("idUser", user.getString("_id")).put("name", "Hall")
                .put("type", 2).put("statusCamera", true).put("appVersion", "0.4.2 (46)").put("maxZoom", 4).put("resolution", 1)
                .put("sensitivity", 1).put("detectionMotion", true).put("durationAlarm", 3).put("soundAlarm", 2)));
        viewer = new JSONObject(call("POST", "phones", new JSONObject().put("idUser", user.getString("_id")).put("name", "Phone")
                .put("type", 1).put("pip", false).put("sound", true)));
        app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit()
                .putString("user", user.toString()).putString("phone", camera.toString()).commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getSerializableExtra("eventCameraService") + " " + intent.getStringExtra("info"));
            }
        }, new IntentFilter("broadCastCameraService"));
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        ShadowLooper.idleMainLooper();
        io.shutdown();
    }

    /** Runs CameraService as the system would for this intent; the camera is ready once the server knows its socket. */
    private CameraStreamSession startCamera(Intent intent) {
        service = Robolectric.buildService(CameraService.class, intent).create().startCommand(0, 1);
        Host.waitFor(() -> !phone().optString("tokenFluxCamera").isEmpty(), 20000);
        return service.get().getCameraManager();
    }

    @Test
    public void cameraStreamsToAViewerAndItsSirenRunsForTheChosenDuration() throws Exception {
        startCamera(new Intent(app, CameraService.class));
        app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().putString("phone", viewer.toString()).commit();
        Camera seen = (Camera) new GsonBuilder().registerTypeAdapter(Phone.class, new PhoneTypeAdapter()).create()
                .fromJson(phone().toString(), Phone.class);
        ActivityController<ViewerCameraActivity> viewerScreen = Robolectric.buildActivity(ViewerCameraActivity.class,
                new Intent(app, ViewerCameraActivity.class).putExtra("camera", seen)).setup();
        screen = viewerScreen;
        ViewerCameraActivity live = viewerScreen.get();
        AtomicInteger frames = new AtomicInteger();
        live.getRemoteSinks().add(frame -> frames.incrementAndGet());
        Host.waitFor(() -> live.getInCall() && frames.get() > 0 && events.contains("USERS_LOGS 1"), 30000);

        while (shadowOf(app).getNextStartedService() != null) ;
        live.sendAction(Action.TURN_ON_ALARM, null);
        Intent[] alarm = new Intent[1];
        Host.waitFor(() -> (alarm[0] = shadowOf(app).getNextStartedService()) != null, 15000);
        Host.waitFor(() -> live.camera.getAlarmActive(), 15000);
        assertEquals(AlarmCameraService.class.getName(), alarm[0].getComponent().getClassName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DeviceUtils.INSTANCE.rawResourceUri(app, R.raw.siren_2)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmCameraService siren = Robolectric.buildService(AlarmCameraService.class, alarm[0]).create().startCommand(0, 1).get();
        assertTrue(siren.getMediaPlayer().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(shadowOf(siren).isStoppedBySelf());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(siren).isStoppedBySelf());
        Host.waitFor(() -> !live.camera.getAlarmActive(), 15000);
    }

    @Test
    public void cameraAppliesSettingsSwitchesLensAndReportsPreviewAndBattery() throws Exception {
        String room = camera.getString("_id") + "_settings";
        List<JSONObject> messages = new CopyOnWriteArrayList<>();
        Socket settings = IO.socket(server.toString());
        settings.on("id", a -> settings.emit("joinRoom", get(() -> new JSONObject().put("idSocket", a[0]).put("nameRoom", room))));
        settings.on("message", a -> messages.add((JSONObject) a[0]));
        settings.connect();
        try {
            Host.waitFor(settings::connected, 15000);
            Thread.sleep(300);
            startCamera(new Intent(app, CameraService.class));
            Host.waitFor(() -> messages.stream().anyMatch(m -> "CONNECT".equals(m.optString("status"))), 15000);
            Host.waitFor(() -> phone().optString("previewImage").length() > 100, 20000);

            settings.emit("messageToCamera", new JSONObject().put("nameRoomSettings", room).put("key", "name_camera").put("infoUpdate", "Porch"));
            Host.waitFor(() -> events.contains("NAME_CAMERA_CHANGED Porch")
                    && messages.stream().anyMatch(m -> "name_camera".equals(m.optString("key")) && m.optBoolean("response")), 15000);
            assertEquals("Porch", phone().getString("name"));

            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            Host.waitFor(() -> phone().optDouble("batteryLevel") == 42.0, 15000);

            CameraStreamSession session = service.get().getCameraManager();
            boolean front = session.getMCamera().getTypeCamera();
            CameraSettingsActivity own = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
            ((CompoundButton) own.findViewById(R.id.switch_front_camera)).toggle();
            own.findViewById(R.id.btn_save_camera_settings).performClick();
            Host.waitFor(() -> session.getMCamera().getTypeCamera() != front, 15000);
        } finally {
            settings.disconnect();
        }
    }

    @Test
    public void motionStoresPicturesOfflineAndUploadsThemWhenTheNetworkReturns() throws Exception {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setDefaultNetworkActive(false);
        screen = Robolectric.buildActivity(CameraNoViewActivity.class).setup();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(CameraService.class.getName()), 15000);
        CameraStreamSession session = startCamera(started[0]);

        long steady = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > steady, 5000);
        assertTrue(events.stream().noneMatch(e -> e.contains("Motion detected")));
        VideoFrame dark = new VideoFrame(JavaI420Buffer.allocate(320, 240), 0, 0);
        Host.waitFor(() -> {
            session.getMotionDetector().onFrame(dark);
            return events.stream().anyMatch(e -> e.contains("Motion detected"));
        }, 10000);
        Host.waitFor(() -> cached() == 3, 20000);
        assertEquals(0, galleryCount());
        JSONArray pushes = new JSONArray(call("GET", "admin/pushes", null));
        boolean reported = false;
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            reported |= push.getString("typeAction").equals("CAMERA_MOTION_EVENTS_NEW") && push.getString("dataJSON").contains(camera.getString("_id"));
        }
        assertTrue(reported);

        shadowOf(network).setDefaultNetworkActive(true);
        Host.waitFor(() -> galleryCount() == 3 && cached() == 0, 40000);
    }
}
