package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import com.fenretec.camera.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View references for activity_gallery_full_screen. Both an image and a video view are held, one
 * per media kind.
 */
public final class ActivityGalleryFullScreenBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final ImageView imageViewFullScreen;
    public final VideoView videoViewFullScreen;
    public final Button buttonSave;
    public final LayoutGalleryProgressBinding llProgressBar;

    private ActivityGalleryFullScreenBinding(LinearLayout rootView, MaterialToolbar toolbar, ImageView imageViewFullScreen, VideoView videoViewFullScreen, Button buttonSave, LayoutGalleryProgressBinding llProgressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.imageViewFullScreen = imageViewFullScreen;
        this.videoViewFullScreen = videoViewFullScreen;
        this.buttonSave = buttonSave;
        this.llProgressBar = llProgressBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGalleryFullScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGalleryFullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached keeps root as the LinearLayout that bind expects. With attachToParent
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_gallery_full_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A layout without one of these ids gives a null field, except ll_progress_bar, whose nested
     * bind receives the missing view.
     */
    public static ActivityGalleryFullScreenBinding bind(View rootView) {
        return new ActivityGalleryFullScreenBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.image_view_full_screen),
                rootView.findViewById(R.id.video_view_full_screen),
                rootView.findViewById(R.id.button_save),
                LayoutGalleryProgressBinding.bind(rootView.findViewById(R.id.ll_progress_bar)));
    }
}
