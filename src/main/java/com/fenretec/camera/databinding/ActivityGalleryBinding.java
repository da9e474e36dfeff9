package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenretec.camera.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View references for activity_gallery. The layout root must be a LinearLayout, or bind throws
 * ClassCastException.
 */
public final class ActivityGalleryBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView recyclerView;
    public final TextView emptyView;
    public final LayoutGalleryProgressBinding llProgressBar;

    private ActivityGalleryBinding(LinearLayout rootView, MaterialToolbar toolbar, RecyclerView recyclerView, TextView emptyView, LayoutGalleryProgressBinding llProgressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.llProgressBar = llProgressBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGalleryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGalleryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds by hand, so the returned root is the layout's own root that
        // bind casts. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * llProgressBar wraps an included layout through its own binding.
     */
    public static ActivityGalleryBinding bind(View rootView) {
        return new ActivityGalleryBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.recycler_view),
                rootView.findViewById(R.id.empty_view),
                LayoutGalleryProgressBinding.bind(rootView.findViewById(R.id.ll_progress_bar)));
    }
}
