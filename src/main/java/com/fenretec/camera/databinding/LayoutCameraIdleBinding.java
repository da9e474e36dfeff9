package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;

/**
 * Binding for layout_camera_idle, which ContentMainCameraBinding binds as llModeIdle.
 */
public final class LayoutCameraIdleBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout llModeIdle;

    private LayoutCameraIdleBinding(ConstraintLayout rootView, ConstraintLayout llModeIdle) {
        this.rootView = rootView;
        this.llModeIdle = llModeIdle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LayoutCameraIdleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutCameraIdleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_camera_idle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutCameraIdleBinding bind(View rootView) {
        // No lookup happens here: llModeIdle is the root view, so a null rootView gives a binding
        // whose two fields are both null.
        return new LayoutCameraIdleBinding((ConstraintLayout) rootView,
                (ConstraintLayout) rootView);
    }
}
