package app.socket.handlers;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.fenretec.camera.activity.viewer.ViewerCameraActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends every touch on the view to the activity's gesture detector.
 */
public final class ViewerTouchListener implements View.OnTouchListener {

    public final ViewerCameraActivity activity;

    public ViewerTouchListener(ViewerCameraActivity viewerCameraActivity) {
        this.activity = viewerCameraActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureDetectorCompat gestureDetector;
        ViewerCameraActivity viewerCameraActivity = this.activity;
        Intrinsics.checkNotNullParameter(viewerCameraActivity, "this$0");
        gestureDetector = viewerCameraActivity.gestureDetector;
        // gestureDetector must be set before the first touch, or this throws.
        Intrinsics.checkNotNull(gestureDetector);
        gestureDetector.onTouchEvent(motionEvent);
        // Returning true always consumes the event, so the view's own touch and click handling
        // never runs.
        return true;
    }
}
