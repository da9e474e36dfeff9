package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.fenretec.camera.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View references for app_bar_main_camera. clContentMainCamera is a nested binding for the
 * included content layout.
 */
public final class AppBarMainCameraBinding {
    private final LinearLayout rootView;
    public final ContentMainCameraBinding clContentMainCamera;
    public final MaterialToolbar toolbar;

    private AppBarMainCameraBinding(LinearLayout rootView, ContentMainCameraBinding clContentMainCamera, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.clContentMainCamera = clContentMainCamera;
        this.toolbar = toolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppBarMainCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppBarMainCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached keeps root as the LinearLayout cast in bind. Attaching requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.app_bar_main_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppBarMainCameraBinding bind(View rootView) {
        return new AppBarMainCameraBinding((LinearLayout) rootView,
                ContentMainCameraBinding.bind(rootView.findViewById(R.id.cl_content_main_camera)),
                rootView.findViewById(R.id.toolbar));
    }
}
