package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for empty_list_camera.
 */
public final class EmptyListCameraBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton buttonCamera;
    public final ConstraintLayout emptyView;

    private EmptyListCameraBinding(ConstraintLayout rootView, MaterialButton buttonCamera, ConstraintLayout emptyView) {
        this.rootView = rootView;
        this.buttonCamera = buttonCamera;
        this.emptyView = emptyView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EmptyListCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EmptyListCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.empty_list_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EmptyListCameraBinding bind(View rootView) {
        // emptyView is the root itself, not a child looked up by id, so both fields hold the same
        // ConstraintLayout.
        return new EmptyListCameraBinding((ConstraintLayout) rootView,
                rootView.findViewById(R.id.button_camera),
                (ConstraintLayout) rootView);
    }
}
