package com.fenretec.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.GsonFactory;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.Phone;
import com.fenretec.camera.models.Viewer;
import com.fenretec.camera.service.camera.CameraService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import static org.robolectric.Shadows.shadowOf;

/** The Android host's part for tests and the start command: the server stand-in and its accounts, screens, waiting. */
public final class Host {
    /**
     * serverCamera casts what this Gson returns for Phone to Camera, so camera JSON must come back
     * as that subclass.
     */
    private static final Gson GSON = GsonFactory.create(new GsonBuilder(), Phone.class);
    private static Process server;
    private static URI url;

    private Host() {
    }

    /** Starts stubs/server on the port of url_api, once for the run, unless one already listens there. */
    public static synchronized URI startServer() throws Exception {
        url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_api));
        // Anything already on the port is reused and server stays null. Otherwise node starts
        // once, and the method waits up to 15 seconds for the port.
        if (server == null && !listening(url)) {
            File data = Files.createTempDirectory("mitch-server").toFile();
            // Output goes to server.log in a fresh temp dir, which is also passed to the server as
            // its data dir.
            server = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(url.getPort()), data.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
            // The hook ends the process when the test JVM exits, since no test stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            waitFor(() -> listening(url), 15000);
        }
        return url;
    }

    /** A REST call to the server stand-in; its JSON answer (an error's too). */
    @SuppressWarnings("unchecked")
    public static <T> T rest(String method, String path, Object body) {
        try {
            // path is resolved against url. It must be relative, with no leading slash, to keep
            // url's own path.
            HttpURLConnection c = (HttpURLConnection) url.resolve(path).toURL().openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            // A status of 400 or above reads the error stream, so failures come back as JSON
            // instead of throwing. The cast to T is unchecked, so a wrong T fails at the caller.
            return (T) new JSONTokener(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8")).nextValue();
        } catch (Exception e) {
            // Any I/O or parse failure becomes an unchecked exception, which fails the calling
            // test.
            throw new RuntimeException(e);
        }
    }

    public static JSONObject phone(String id) {
        return rest("GET", "phones/" + id, null);
    }

    /** The camera as the app reads it from the server. */
    public static Camera serverCamera(String id) {
        return (Camera) GSON.fromJson(phone(id).toString(), Phone.class);
    }

    public static JSONArray gallery(String idPhone) {
        return rest("GET", "gallery/phone/" + idPhone, null);
    }

    /** A camera of the user on the server, made as the app makes one, then changed by setup. */
    public static JSONObject addCamera(String idUser, Consumer<Camera> setup) {
        // Every camera starts as "Hall". setup may rename it before it is posted.
        Camera camera = new Camera(idUser, "Hall", true);
        setup.accept(camera);
        return rest("POST", "phones", GSON.toJson(camera, Phone.class));
    }

    /**
     * A new user with a viewer and, unless camera is null, a camera (see addCamera) on the server: {user, camera, viewer}.
     * This phone stores the user and the camera (else the viewer), is locked and may use the camera and the mic.
     */
    public static JSONObject[] account(boolean premium, Consumer<Camera> camera) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted and locked here, so each screen opened afterwards finds them already set.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        JSONObject user = Host.<JSONObject>rest("POST", "users", new JSONObject(Map.of("idUserFirebase", UUID.randomUUID().toString(),
                "userName", "Ann", "isPremium", premium))).optJSONObject("user");
        String id = user.optString("_id");
        Viewer viewer = new Viewer(id, "Phone");
        viewer.setPip(false);
        viewer.setSound(true);
        // The array is {user, camera or null, viewer}. The viewer is always made.
        JSONObject[] made = {user, camera == null ? null : addCamera(id, camera), rest("POST", "phones", GSON.toJson(viewer, Phone.class))};
        prefs().edit().putString("user", user.toString()).commit();
        // The camera is stored when one was made, otherwise the viewer.
        store(made[camera == null ? 2 : 1]);
        return made;
    }

    /** Makes the phone one of the account's phones. */
    public static void store(JSONObject phone) {
        prefs().edit().putString("phone", phone.toString()).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mitchCamera", Context.MODE_PRIVATE);
    }

    /** CameraService run as the system would (a plain start when intent is null) for the stored camera, once the server knows its socket. */
    public static ServiceController<CameraService> startCamera(Intent intent) {
        // The count taken before the start makes the wait need a new connection, not one from an
        // earlier test.
        String id = GSON.fromJson(prefs().getString("phone", ""), Phone.class).get_id();
        long before = connections(id);
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class,
                intent == null ? new Intent(RuntimeEnvironment.getApplication(), CameraService.class) : intent).create().startCommand(0, 1);
        waitFor(() -> connections(id) > before, 20000);
        return service;
    }

    /** How often a socket has told the server that it is this camera (its viewers get a push each time); it has read the stored phone by then. */
    private static long connections(String id) {
        JSONArray pushes = rest("GET", "admin/pushes", null);
        // The id is matched as a substring of dataJSON, so any such push whose data mentions it
        // counts.
        return IntStream.range(0, pushes.length()).mapToObj(pushes::optJSONObject)
                .filter(p -> p.optString("typeAction").equals("CAMERA_STATE_CONNECTED") && p.optString("dataJSON").contains(id)).count();
    }

    /** What CameraService tells the camera screen from now on, as "EVENT info". */
    public static List<String> events() {
        // Copy-on-write, so the test can iterate while the receiver appends. The receiver stays
        // registered.
        List<String> events = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getSerializableExtra("eventCameraService") + " " + intent.getStringExtra("info"));
            }
        }, new IntentFilter("broadCastCameraService"));
        return events;
    }

    private static boolean listening(URI url) {
        // A TCP connect that succeeds means something listens. The socket is closed at once.
        try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Exceptions that no code catches, on any thread, from now on: each would end the app on a phone. */
    public static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Replaces the JVM-wide default handler, which affects all later tests in the same JVM
        // too.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds; background threads work meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The main looper is advanced only when this is called on the main thread. Elsewhere
            // it just sleeps in 20 ms steps.
            if (Looper.myLooper() == Looper.getMainLooper()) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextIntent(long timeoutMs) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the entry, so each call returns a later start.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return started[0];
    }

    /** Waits for the next activity that the app starts and opens it as the system would. */
    public static Activity next(long timeoutMs) {
        Intent started = nextIntent(timeoutMs);
        try {
            // Builds the activity named by the intent's component. A class that is not found fails
            // the test.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the screen shows: the activity and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Invisible views and all their children are skipped. Texts come depth first, in child
        // order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
