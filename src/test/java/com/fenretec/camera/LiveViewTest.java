package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.SeekBar;

import api.CameraApi;
import api.PhoneTypeAdapter;
import app.camera.CameraStreamSession;
import com.fenretec.camera.activity.viewer.ViewerCameraActivity;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.NameNotifIntent;
import com.fenretec.camera.models.Phone;
import com.fenretec.camera.service.ConnectionEvent;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import handlers.RotationHolder;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.VideoSink;
import repository.CacheRepository;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Job 19: live view of a camera (ViewerCameraActivity) against a camera session and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Phone.class, new PhoneTypeAdapter()).create();
    private Application app;
    private URI server;
    private String cameraId;
    private CameraStreamSession session;
    private ActivityController<ViewerCameraActivity> controller;

    private String call(String method, String path, JSONObject body) throws Exception {
        RequestBody content = body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json"));
        try (Response res = http.newCall(new Request.Builder().url(server.resolve(path).toString()).method(method, content).build()).execute()) {
            return res.body().string();
        }
    }

    private static <T> T get(Callable<T> read) {
        try {
            return read.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject serverCamera() {
        return get(() -> new JSONObject(call("GET", "phones/" + cameraId, null)));
    }

    private int galleryCount() {
        return get(() -> new JSONArray(call("GET", "gallery/phone/" + cameraId, null)).length());
    }

    private static String snackText(ViewerCameraActivity live) {
        if (live.getSnackbar() == null) return "";
        return ((SnackbarContentLayout) ((ViewGroup) live.getSnackbar().getView()).getChildAt(0)).getMessageView().getText().toString();
    }

    private ViewerCameraActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ViewerCameraActivity.class, intent).setup();
        return controller.get();
    }

    private Intent withCamera(Camera camera) {
        return new Intent(app, ViewerCameraActivity.class).putExtra("camera", camera);
    }

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a locked phone: Robolectric answers requestDismissKeyguard's null callback at once otherwise
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        JSONObject user = new JSONObject(call("POST", "users", new JSONObject()
                .put("idUserFirebase", UUID.randomUUID().toString()).put("userName", "Ann").put("isPremium", true))).getJSONObject("user");
        String idUser = user.getString("_id");
        JSONObject camera = new JSONObject(call("POST", "phones", new JSONObject().put("idUser", idUser).put("name", "Garden")
                .put("type", 2).put("statusCamera", true).put("appVersion", "0.4.2 (46)").put("maxZoom", 4).put("currentZoom", 1)
                .put("resolution", 1)));
        cameraId = camera.getString("_id");
        JSONObject viewer = new JSONObject(call("POST", "phones", new JSONObject().put("idUser", idUser).put("name", "Phone")
                .put("type", 1).put("pip", false).put("sound", true)));
        SharedPreferences prefs = app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE);
        prefs.edit().putString("user", user.toString()).putString("phone", camera.toString()).commit();
        session = new CameraStreamSession(app, (Camera) gson.fromJson(camera.toString(), Phone.class), new CameraStreamSession.CameraListener() {
            public void onReady() {}
            public void onLog(String infoLogs, boolean isError) {}
            public void onConnectionsChanged(ConnectionEvent event, int countUsers) {}
        }, null, KoinJavaComponent.get(CameraApi.class), KoinJavaComponent.get(CacheRepository.class));
        session.initCamera();
        Host.waitFor(() -> !serverCamera().optString("tokenFluxCamera").isEmpty(), 20000);
        // this phone is now the viewer
        prefs.edit().putString("phone", viewer.toString()).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        session.getAppRtcClient().disconnectFromRoom();
        session.getPeerConnectionClient().close();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void liveViewShowsFramesAndItsControlsReachTheCamera() {
        ViewerCameraActivity live = open(withCamera((Camera) gson.fromJson(serverCamera().toString(), Phone.class)));
        int[] frames = {0, -1};
        VideoSink renderer = live.getRotatingFrameSink().getTarget();
        synchronized (live.getRotatingFrameSink()) {
            live.getRotatingFrameSink().setTarget(frame -> {
                frames[0]++;
                frames[1] = frame.getRotation();
                renderer.onFrame(frame);
            });
        }
        Host.waitFor(() -> live.getInCall() && frames[0] > 0, 30000);
        assertTrue(live.fabTakePicture.isEnabled());

        SeekBar zoom = live.seekBarZoom;
        zoom.setProgress(8);
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 8, true);
        Host.waitFor(() -> serverCamera().optDouble("currentZoom") == 2.0 && live.camera.getCurrentZoom() == 2f, 20000);

        int before = RotationHolder.INSTANCE.getRotation();
        live.findViewById(R.id.fab_action_rotate).performClick();
        int turned = RotationHolder.INSTANCE.getRotation();
        assertEquals((before + 90) % 360, turned);
        Host.waitFor(() -> frames[1] == turned, 10000);

        live.fabTakePicture.performClick();
        Host.waitFor(() -> snackText(live).equals(live.getString(R.string.take_picture_ok)), 30000);
        assertEquals(1, galleryCount());

        Host.waitFor(live.fabRecordVideo::isEnabled, 20000);
        live.fabRecordVideo.performClick();
        Host.waitFor(() -> live.getVideoRecording() && live.fabRecordVideo.isEnabled(), 20000);
        live.fabRecordVideo.performClick();
        Host.waitFor(() -> snackText(live).equals(live.getString(R.string.record_video_ok)), 60000);
        Host.waitFor(() -> !live.getVideoRecording(), 5000);
        assertEquals(2, galleryCount());
    }

    @Test
    public void cameraThatNeverAnswersTimesOutWithAMessage() {
        Camera camera = (Camera) gson.fromJson(serverCamera().toString(), Phone.class);
        camera.setTokenFluxCamera("gone");
        ViewerCameraActivity live = open(withCamera(camera));
        Host.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return live.isFinishing();
        }, 30000);
        assertEquals(live.getString(R.string.camera_no_answer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveViewOpensFromANotificationsCameraId() {
        ViewerCameraActivity live = open(new Intent(app, ViewerCameraActivity.class)
                .putExtra(NameNotifIntent.CAMERA_ID.name(), cameraId).putExtra(NameNotifIntent.NOTIFICATION_ID.name(), 3));
        Host.waitFor(live::getInCall, 30000);
        assertEquals("Garden", live.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unknownCameraIdFromANotificationShowsTheError() {
        ViewerCameraActivity live = open(new Intent(app, ViewerCameraActivity.class).putExtra(NameNotifIntent.CAMERA_ID.name(), "unknown"));
        Host.waitFor(() -> Host.describe(live).contains(live.getString(R.string.error_server_code, 11)), 20000);
    }
}
