// Stand-in for Google WebRTC's org.webrtc.Camera1Capturer: delivers synthetic I420 frames at a steady rate.
package org.webrtc;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Camera1Capturer implements CameraVideoCapturer {
    private String cameraName;
    private final CameraEventsHandler events;
    private CapturerObserver observer;
    private String threadName = "CameraCapturer";
    private ScheduledExecutorService thread;
    private JavaI420Buffer buffer;
    private int width, height, framerate;
    private boolean firstFrame;

    public Camera1Capturer(String cameraName, CameraEventsHandler events) {
        this.cameraName = cameraName;
        this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
        if (helper != null) threadName = helper.threadName;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = Math.max(1, framerate);
        buffer = paint(JavaI420Buffer.allocate(width, height), cameraName);
        firstFrame = true;
        if (events != null) events.onCameraOpening(cameraName);
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        observer.onCapturerStarted(true);
        thread.scheduleAtFixedRate(this::deliver, 0, 1000000L / this.framerate, TimeUnit.MICROSECONDS);
    }

    private void deliver() {
        JavaI420Buffer b;
        synchronized (this) {
            b = buffer;
            if (firstFrame && events != null) events.onFirstFrameAvailable();
            firstFrame = false;
        }
        // Rotation is always 0 and every frame shares one buffer; a real camera frame carries the
        // sensor rotation.
        VideoFrame frame = new VideoFrame(b, 0, System.nanoTime());
        try {
            observer.onFrameCaptured(frame);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static JavaI420Buffer paint(JavaI420Buffer b, String name) {
        ByteBuffer y = b.getDataY(), u = b.getDataU(), v = b.getDataV();
        int w = b.getWidth(), h = b.getHeight(), shift = name.hashCode() & 0x3f;
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) y.put((byte) (((i + j) / 4 + shift) & 0xff));
        while (u.hasRemaining()) { u.put((byte) 128); v.put((byte) 128); }
        return b;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        ScheduledExecutorService t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t == null) return;
        t.shutdown();
        t.awaitTermination(2, TimeUnit.SECONDS);
        observer.onCapturerStopped();
        if (events != null) events.onCameraClosed();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        startCapture(width, height, framerate);
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler handler) {
        cameraName = Camera1Enumerator.NAMES[0].equals(cameraName) ? Camera1Enumerator.NAMES[1] : Camera1Enumerator.NAMES[0];
        if (buffer != null) buffer = paint(JavaI420Buffer.allocate(width, height), cameraName);
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
