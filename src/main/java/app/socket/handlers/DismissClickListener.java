package app.socket.handlers;

import android.content.DialogInterface;

import com.fenretec.camera.activity.viewer.ViewerCameraActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = ViewerCameraActivity.staticState;
    }
}
