package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenretec.camera.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for layout_gallery_progress.
 */
public final class LayoutGalleryProgressBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout llProgressBar;
    public final MaterialTextView textViewLoading;

    private LayoutGalleryProgressBinding(ConstraintLayout rootView, ConstraintLayout llProgressBar, MaterialTextView textViewLoading) {
        this.rootView = rootView;
        this.llProgressBar = llProgressBar;
        this.textViewLoading = textViewLoading;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LayoutGalleryProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutGalleryProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_gallery_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutGalleryProgressBinding bind(View rootView) {
        // Unlike the camera progress binding, llProgressBar here is a child looked up by id under
        // the root. It comes back null if the layout lacks that id.
        return new LayoutGalleryProgressBinding((ConstraintLayout) rootView,
                rootView.findViewById(R.id.ll_progress_bar),
                rootView.findViewById(R.id.text_view_loading));
    }
}
