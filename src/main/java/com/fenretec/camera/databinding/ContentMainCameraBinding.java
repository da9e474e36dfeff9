package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import org.webrtc.CustomSurfaceViewRenderer;

/**
 * View binding for content_main_camera. It holds the layout's root and the views found by id
 * inside it, including two nested bindings.
 */
public final class ContentMainCameraBinding {
    private final FrameLayout rootView;
    public final MaterialButton btnCameraIdle;
    public final MaterialButton btnCameraSettings;
    public final MaterialButton btnCameraSignout;
    public final ConstraintLayout clMainCamera;
    public final LayoutCameraIdleBinding llModeIdle;
    public final LayoutCameraProgressBinding llProgressBar;
    public final CustomSurfaceViewRenderer surfaceViewRenderer;
    public final SwitchMaterial switchCameraStatus;
    public final MaterialTextView textViewUsersInfo;

    private ContentMainCameraBinding(FrameLayout rootView, MaterialButton btnCameraIdle, MaterialButton btnCameraSettings, MaterialButton btnCameraSignout, ConstraintLayout clMainCamera, LayoutCameraIdleBinding llModeIdle, LayoutCameraProgressBinding llProgressBar, CustomSurfaceViewRenderer surfaceViewRenderer, SwitchMaterial switchCameraStatus, MaterialTextView textViewUsersInfo) {
        this.rootView = rootView;
        this.btnCameraIdle = btnCameraIdle;
        this.btnCameraSettings = btnCameraSettings;
        this.btnCameraSignout = btnCameraSignout;
        this.clMainCamera = clMainCamera;
        this.llModeIdle = llModeIdle;
        this.llProgressBar = llProgressBar;
        this.surfaceViewRenderer = surfaceViewRenderer;
        this.switchCameraStatus = switchCameraStatus;
        this.textViewUsersInfo = textViewUsersInfo;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. The root gets no layout params from a parent and is not attached
     * anywhere.
     */
    public static ContentMainCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContentMainCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the returned view is always the layout's own root and bind
        // receives that root. The root is added by hand only when asked; attachToParent true needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.content_main_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentMainCameraBinding bind(View rootView) {
        // The root must be a FrameLayout or the cast throws ClassCastException. An id missing from
        // the layout yields a null field, and the nested binding is then built from null.
        return new ContentMainCameraBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.btn_camera_idle),
                rootView.findViewById(R.id.btn_camera_settings),
                rootView.findViewById(R.id.btn_camera_signout),
                rootView.findViewById(R.id.cl_main_camera),
                LayoutCameraIdleBinding.bind(rootView.findViewById(R.id.ll_mode_idle)),
                LayoutCameraProgressBinding.bind(rootView.findViewById(R.id.ll_progress_bar)),
                rootView.findViewById(R.id.surface_view_renderer),
                rootView.findViewById(R.id.switch_camera_status),
                rootView.findViewById(R.id.text_view_users_info));
    }
}
