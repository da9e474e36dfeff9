package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;

/**
 * Binding for layout_progress_bar.
 */
public final class LayoutProgressBarBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout progressBar;

    private LayoutProgressBarBinding(ConstraintLayout rootView, ConstraintLayout progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LayoutProgressBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutProgressBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_progress_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutProgressBarBinding bind(View rootView) {
        // progressBar is the root view itself, so both fields hold the same ConstraintLayout. A
        // root of another type throws ClassCastException.
        return new LayoutProgressBarBinding((ConstraintLayout) rootView,
                (ConstraintLayout) rootView);
    }
}
