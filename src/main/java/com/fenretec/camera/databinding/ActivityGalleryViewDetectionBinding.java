package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.fenretec.camera.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View references for activity_gallery_view_detection. The root must be a LinearLayout.
 */
public final class ActivityGalleryViewDetectionBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView rvGallery;
    public final LayoutGalleryProgressBinding llProgressBar;
    public final LinearLayoutCompat bannerContainer;

    private ActivityGalleryViewDetectionBinding(LinearLayout rootView, MaterialToolbar toolbar, RecyclerView rvGallery, LayoutGalleryProgressBinding llProgressBar, LinearLayoutCompat bannerContainer) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.rvGallery = rvGallery;
        this.llProgressBar = llProgressBar;
        this.bannerContainer = bannerContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGalleryViewDetectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGalleryViewDetectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and then added, so root is always the inflated layout
        // root. parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_gallery_view_detection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGalleryViewDetectionBinding bind(View rootView) {
        // Arguments follow constructor order, not field order: the progress binding comes before
        // bannerContainer.
        return new ActivityGalleryViewDetectionBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.rv_gallery),
                LayoutGalleryProgressBinding.bind(rootView.findViewById(R.id.ll_progress_bar)),
                rootView.findViewById(R.id.banner_container));
    }
}
