package com.fenretec.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The Android host's part for tests and the start command: the server stand-in, screens, waiting. */
public final class Host {
    private static Process server;

    private Host() {
    }

    /** Starts stubs/server on the port of url_api, once for the run, unless one already listens there. */
    public static synchronized URI startServer() throws Exception {
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_api));
        if (server == null && !listening(url)) {
            File data = Files.createTempDirectory("mitch-server").toFile();
            server = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(url.getPort()), data.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            waitFor(() -> listening(url), 15000);
        }
        return url;
    }

    private static boolean listening(URI url) {
        try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds; background threads work meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            if (Looper.myLooper() == Looper.getMainLooper()) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that the app starts and opens it as the system would. */
    public static Activity next(long timeoutMs) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started[0]).setup().get();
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
