package app.socket.handlers;

import android.app.AlertDialog;

import androidx.core.content.ContextCompat;

import app.camera.listeners.NoOpClickListener;
import app.signin.UpdateClickListener;

import com.fenretec.camera.R;
import com.fenretec.camera.activity.viewer.ListCameraActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class NewVersionDialogLambda extends Lambda implements Function2 {

    public final ListCameraActivity activity;

    public NewVersionDialogLambda(ListCameraActivity listCameraActivity) {
        super(2);
        this.activity = listCameraActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ListCameraActivity listCameraActivity;
        ListCameraActivity listCameraActivity2;
        ListCameraActivity listCameraActivity3;
        ListCameraActivity listCameraActivity4;
        int intValue = ((Number) obj).intValue();
        ((Number) obj2).intValue();
        if (intValue == 1 && !this.activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
            listCameraActivity = this.activity;
            dialog.setTitle(listCameraActivity.getString(R.string.new_version_available_title));
            listCameraActivity2 = this.activity;
            dialog.setIcon(ContextCompat.getDrawable(listCameraActivity2, R.drawable.ic_version_update));
            listCameraActivity3 = this.activity;
            dialog.setMessage(listCameraActivity3.getString(R.string.new_version_available_info));
            dialog.setCancelable(false);
            String string = this.activity.getString(R.string.new_version_available_ok);
            listCameraActivity4 = this.activity;
            dialog.setButton(-1, string, new UpdateClickListener(listCameraActivity4));
            dialog.setButton(-2, this.activity.getString(R.string.new_version_available_later), NoOpClickListener.INSTANCE);
            dialog.show();
        }
        return Unit.INSTANCE;
    }
}
