package app.socket.handlers;

import android.content.Intent;
import android.view.View;

import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.activity.viewer.ViewerCameraSettingsActivity;
import com.fenretec.camera.models.Camera;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the settings screen for one camera.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final Camera camera;

    public final ListCameraActivity activity;

    public SettingsClickListener(Camera camera, ListCameraActivity listCameraActivity) {
        this.camera = camera;
        this.activity = listCameraActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Camera camera = this.camera;
        ListCameraActivity listCameraActivity = this.activity;
        Intrinsics.checkNotNullParameter(camera, "$camera");
        Intrinsics.checkNotNullParameter(listCameraActivity, "this$0");
        // This changes the held Camera itself, not a copy. The preview image is cleared before the
        // camera goes into the intent.
        camera.setPreviewImage("");
        Intent intent = new Intent(listCameraActivity.getApplicationContext(), ViewerCameraSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("camera", camera);
        listCameraActivity.startActivity(intent);
    }
}
