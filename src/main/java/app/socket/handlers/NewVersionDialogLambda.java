package app.socket.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import app.camera.listeners.NoOpClickListener;
import app.signin.UpdateClickListener;

import com.fenretec.camera.R;
import com.fenretec.camera.activity.viewer.ListCameraActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Callback for a version check. It shows an update dialog only when the result is 1; infoVersion
 * is not used.
 */
public final class NewVersionDialogLambda extends Lambda implements Function2 {

    public final ListCameraActivity activity;

    public NewVersionDialogLambda(ListCameraActivity listCameraActivity) {
        super(2);
        this.activity = listCameraActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object resultCheckNewVersion, Object infoVersion) {
        // This is skipped while the activity is finishing, because a dialog cannot be attached to
        // an activity that is going away.
        if (((Number) resultCheckNewVersion).intValue() == 1 && !this.activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
            dialog.setTitle(this.activity.getString(R.string.new_version_available_title));
            dialog.setIcon(ContextCompat.getDrawable(this.activity, R.drawable.ic_version_update));
            dialog.setMessage(this.activity.getString(R.string.new_version_available_info));
            // The dialog is not cancelable: back and outside taps do nothing, so the user must
            // choose a button.
            dialog.setCancelable(false);
            String string = this.activity.getString(R.string.new_version_available_ok);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, string, new UpdateClickListener(this.activity));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getString(R.string.new_version_available_later), NoOpClickListener.INSTANCE);
            dialog.show();
        }
        return Unit.INSTANCE;
    }
}
