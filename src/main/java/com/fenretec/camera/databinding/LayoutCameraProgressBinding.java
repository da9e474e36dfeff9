package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;

/**
 * Binding for layout_camera_progress, which ContentMainCameraBinding binds as llProgressBar.
 */
public final class LayoutCameraProgressBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout llProgressBar;

    private LayoutCameraProgressBinding(ConstraintLayout rootView, ConstraintLayout llProgressBar) {
        this.rootView = rootView;
        this.llProgressBar = llProgressBar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LayoutCameraProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutCameraProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_camera_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutCameraProgressBinding bind(View rootView) {
        // llProgressBar is the root itself, with no lookup. A root that is not a ConstraintLayout
        // throws ClassCastException.
        return new LayoutCameraProgressBinding((ConstraintLayout) rootView,
                (ConstraintLayout) rootView);
    }
}
