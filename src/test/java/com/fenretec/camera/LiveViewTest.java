package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.device.DeviceUtils;
import com.fenretec.camera.activity.viewer.ViewerCameraActivity;
import com.fenretec.camera.models.Action;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.NameNotifIntent;
import com.fenretec.camera.service.camera.AlarmCameraService;
import com.fenretec.camera.service.camera.CameraService;
import com.google.android.material.snackbar.SnackbarContentLayout;

import handlers.RotationHolder;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.AudioTrack;
import org.webrtc.VideoSink;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** CameraService streams to the live view (ViewerCameraActivity), whose controls reach the camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private Application app;
    private String cameraId;
    private List<String> events;
    private ServiceController<CameraService> service;
    private ActivityController<ViewerCameraActivity> controller;

    /**
     * Returns "" when no snackbar exists, so wait conditions can compare text without a null
     * check.
     */
    private static String snackText(ViewerCameraActivity live) {
        if (live.getSnackbar() == null) return "";
        return ((SnackbarContentLayout) ((ViewGroup) live.getSnackbar().getView()).getChildAt(0)).getMessageView().getText().toString();
    }

    /**
     * Keeps the controller in the field so tearDown closes whichever activity a test opened.
     */
    private ViewerCameraActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ViewerCameraActivity.class, intent).setup();
        return controller.get();
    }

    private Intent withCamera(Camera camera) {
        return new Intent(app, ViewerCameraActivity.class).putExtra("camera", camera);
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        JSONObject[] account = Host.account(true, c -> {
            c.setName("Garden");
            c.setAppVersion("0.4.2 (46)");
            c.setMaxZoom(4);
            c.setResolution(1);
            c.setSoundAlarm(2);
            c.setDurationAlarm(3);
        });
        cameraId = account[1].getString("_id");
        events = Host.events();
        // The camera service starts before account[2] is stored. The other-role test shows that a
        // CameraService started while account[2] is stored stops itself.
        service = Host.startCamera(null);
        Host.store(account[2]);
    }

    @After
    public void tearDown() {
        // Null when a test never called open(); pause, stop and destroy follow the activity
        // lifecycle in order.
        if (controller != null) controller.pause().stop().destroy();
        service.destroy();
        // Runs callbacks posted during destroy before the next test starts.
        ShadowLooper.idleMainLooper();
    }

    /** Counts the frames that the viewer shows, {count, last rotation}. */
    private static int[] frames(ViewerCameraActivity live) {
        // Rotation starts at -1, which no frame rotation equals, so a rotation wait cannot pass
        // before a frame arrives.
        int[] frames = {0, -1};
        VideoSink renderer = live.getRotatingFrameSink().getTarget();
        // The target is swapped while holding the sink's monitor. The wrapper still forwards every
        // frame to the original renderer, so the view keeps drawing.
        synchronized (live.getRotatingFrameSink()) {
            live.getRotatingFrameSink().setTarget(frame -> {
                frames[0]++;
                frames[1] = frame.getRotation();
                renderer.onFrame(frame);
            });
        }
        return frames;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField only finds fields declared on the runtime class itself, not on
            // superclasses. A failed lookup fails the test as an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the viewer's microphone track sends. */
    private static boolean micOn(ViewerCameraActivity viewer) {
        return ((AudioTrack) field(viewer.peerClient, "localAudioTrack")).enabled();
    }

    /** Whether the camera plays the audio of this viewer. */
    @SuppressWarnings("unchecked")
    private boolean played(ViewerCameraActivity viewer) {
        // The camera's peers map is keyed by the viewer's connection id, so this needs
        // getConnectionViewerId() to be set already.
        Object peer = ((Map<Integer, ?>) field(service.get().getCameraManager().getPeerConnectionClient(), "peers")).get(viewer.getConnectionViewerId());
        List<AudioTrack> audio = (List<AudioTrack>) field(peer, "remoteAudio");
        // An empty track list counts as not played, so a viewer whose audio has not arrived reads
        // false.
        return !audio.isEmpty() && audio.stream().allMatch(AudioTrack::enabled);
    }

    @Test
    public void liveViewShowsFramesAndItsControlsReachTheCamera() {
        // Two viewers opened at the same moment: both are created before either runs, so their inits reach the camera together
        Camera camera = Host.serverCamera(cameraId);
        // Both viewers are created before either is started, so their inits reach the camera
        // together.
        controller = Robolectric.buildActivity(ViewerCameraActivity.class, withCamera(camera)).create();
        ActivityController<ViewerCameraActivity> second = Robolectric.buildActivity(ViewerCameraActivity.class, withCamera(camera)).create();
        ViewerCameraActivity live = controller.start().postCreate(null).resume().visible().get();
        ViewerCameraActivity other = second.start().postCreate(null).resume().visible().get();
        int[] frames = frames(live);
        int[] otherFrames = frames(other);
        // Both viewers must be in a call and have drawn a frame, and the camera must log two
        // users.
        Host.waitFor(() -> live.getInCall() && other.getInCall() && frames[0] > 0 && otherFrames[0] > 0 && events.contains("USERS_LOGS 2")
                && live.getConnectionViewerId() != null && other.getConnectionViewerId() != null, 30000);
        assertTrue(live.fabTakePicture.isEnabled());
        // The controls sit above the zoom bar at the bottom, with room to show their images
        assertTrue(live.fabSpeak.getHeight() > 0 && live.fabActionMain.getHeight() > 0);

        // Every viewer starts with its mic off and unplayed. Speaking on one must not affect the
        // other.
        assertFalse(micOn(live) || micOn(other) || played(live) || played(other));
        live.findViewById(R.id.fab_speak).performClick();
        Host.waitFor(() -> micOn(live) && played(live), 10000);
        assertFalse(micOn(other) || played(other));
        live.findViewById(R.id.fab_speak).performClick();
        Host.waitFor(() -> !micOn(live) && !played(live), 10000);
        // The second viewer is closed here; the remaining steps use only the first.
        second.pause().stop().destroy();

        SeekBar zoom = live.seekBarZoom;
        zoom.setProgress(8);
        // setProgress alone reports fromUser as false, so the listener is called directly with
        // true. With setMaxZoom(4) in setUp, progress 8 must arrive as zoom 2.0 on the server
        // record and on the viewer's camera.
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 8, true);
        Host.waitFor(() -> Host.phone(cameraId).optDouble("currentZoom") == 2.0 && live.camera.getCurrentZoom() == 2f, 20000);

        int before = RotationHolder.INSTANCE.getRotation();
        live.findViewById(R.id.fab_action_rotate).performClick();
        int turned = RotationHolder.INSTANCE.getRotation();
        // Each press adds 90 degrees and wraps, e.g. 270 becomes 0. The wait then needs a frame
        // carrying the new rotation.
        assertEquals((before + 90) % 360, turned);
        Host.waitFor(() -> frames[1] == turned, 10000);

        live.fabTakePicture.performClick();
        Host.waitFor(() -> snackText(live).equals(live.getString(R.string.take_picture_ok)), 30000);
        assertEquals(1, Host.gallery(cameraId).length());

        // Messages the viewer cannot read are dropped; the next one is shown
        List<Throwable> crashes = Host.crashes();
        live.onDataChannel("not json");
        live.onDataChannel("{\"action\":\"TAKE_PICTURE\",\"options\":\"DONE\"}");
        live.onDataChannel("{\"action\":\"TAKE_PICTURE\",\"options\":\"IN_PROGRESS\"}");
        Host.waitFor(() -> snackText(live).equals(live.getString(R.string.take_picture_in_progress)), 10000);
        // Gives late failures from the messages 500 ms to surface before the crash check.
        long settled = System.currentTimeMillis() + 500;
        Host.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertTrue(crashes.isEmpty());

        // Recording is waited for because the button can still be disabled from the picture.
        Host.waitFor(live.fabRecordVideo::isEnabled, 20000);
        live.fabRecordVideo.performClick();
        // The button must be enabled again after recording starts, because the second click stops
        // it.
        Host.waitFor(() -> live.getVideoRecording() && live.fabRecordVideo.isEnabled(), 20000);
        live.fabRecordVideo.performClick();
        Host.waitFor(() -> snackText(live).equals(live.getString(R.string.record_video_ok)), 60000);
        Host.waitFor(() -> !live.getVideoRecording(), 5000);
        // The gallery now holds the picture plus the video.
        assertEquals(2, Host.gallery(cameraId).length());

        while (shadowOf(app).getNextStartedService() != null) ;
        live.sendAction(Action.TURN_ON_ALARM, null);
        Intent[] alarm = new Intent[1];
        Host.waitFor(() -> (alarm[0] = shadowOf(app).getNextStartedService()) != null, 15000);
        Host.waitFor(() -> live.camera.getAlarmActive(), 15000);
        assertEquals(AlarmCameraService.class.getName(), alarm[0].getComponent().getClassName());
        // Registers the siren source with ShadowMediaPlayer: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DeviceUtils.INSTANCE.rawResourceUri(app, R.raw.siren_2)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<AlarmCameraService> sirenService = Robolectric.buildService(AlarmCameraService.class, alarm[0]).create().startCommand(0, 1);
        AlarmCameraService siren = sirenService.get();
        MediaPlayer first = siren.getMediaPlayer();
        assertTrue(first.isPlaying());
        // A second start releases the first player, which reaches END, and plays a new one.
        sirenService.startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(siren.getMediaPlayer().isPlaying());
        // Together with the next check, this places the self-stop between 2 and 4 seconds of
        // main-looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(shadowOf(siren).isStoppedBySelf());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(siren).isStoppedBySelf());
        Host.waitFor(() -> !live.camera.getAlarmActive(), 15000);
    }

    @Test
    public void phoneStoredInTheOtherRoleEndsTheLiveViewAndTheCameraService() throws Exception {
        // Started while setUp's account[2] is stored, the service must stop itself.
        ServiceController<CameraService> wrong = Robolectric.buildService(CameraService.class, new Intent(app, CameraService.class)).create().startCommand(0, 1);
        assertTrue(shadowOf(wrong.get()).isStoppedBySelf());
        wrong.destroy();
        // Storing the camera's own phone makes the viewer finish during create.
        Host.store(Host.phone(cameraId));
        ActivityController<ViewerCameraActivity> live = Robolectric.buildActivity(ViewerCameraActivity.class, withCamera(Host.serverCamera(cameraId))).create();
        assertTrue(live.get().isFinishing());
        live.destroy();
    }

    @Test
    public void cameraThatNeverAnswersTimesOutWithAMessage() {
        Camera camera = Host.serverCamera(cameraId);
        // An unknown stream token leaves the viewer waiting for an answer that never comes.
        camera.setTokenFluxCamera("gone");
        ViewerCameraActivity live = open(withCamera(camera));
        Host.waitFor(() -> {
            // Each poll advances the main looper by one second, so timers posted there can fire.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return live.isFinishing();
        }, 30000);
        assertEquals(live.getString(R.string.camera_no_answer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveViewOpensFromANotificationsCameraId() {
        // Only the camera id comes from the notification; the title "Garden" must be loaded from
        // the server.
        ViewerCameraActivity live = open(new Intent(app, ViewerCameraActivity.class)
                .putExtra(NameNotifIntent.CAMERA_ID.name(), cameraId).putExtra(NameNotifIntent.NOTIFICATION_ID.name(), 3));
        Host.waitFor(live::getInCall, 30000);
        assertEquals("Garden", live.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unknownCameraIdFromANotificationShowsTheError() {
        ViewerCameraActivity live = open(new Intent(app, ViewerCameraActivity.class).putExtra(NameNotifIntent.CAMERA_ID.name(), "unknown"));
        // Code 11 is the error shown for an id the server does not know.
        Host.waitFor(() -> Host.describe(live).contains(live.getString(R.string.error_server_code, 11)), 20000);
        // The mute menu item must still toggle sound on the error screen.
        live.onOptionsItemSelected(new RoboMenuItem(R.id.action_mute));
        assertFalse(live.phoneViewer.getSound());
    }
}
