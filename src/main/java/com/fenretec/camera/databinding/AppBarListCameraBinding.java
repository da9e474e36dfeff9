package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.fenretec.camera.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View references for app_bar_list_camera, a LinearLayout root holding the toolbar and an included
 * content layout.
 */
public final class AppBarListCameraBinding {
    private final LinearLayout rootView;
    public final ContentListCameraBinding contentMain;
    public final MaterialToolbar toolbar;

    private AppBarListCameraBinding(LinearLayout rootView, ContentListCameraBinding contentMain, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.contentMain = contentMain;
        this.toolbar = toolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppBarListCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppBarListCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached, so the returned root is the layout root. parent must be
        // given when attaching.
        View root = inflater.inflate(R.layout.app_bar_list_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppBarListCameraBinding bind(View rootView) {
        // contentMain is bound through ContentListCameraBinding from the content_main include.
        return new AppBarListCameraBinding((LinearLayout) rootView,
                ContentListCameraBinding.bind(rootView.findViewById(R.id.content_main)),
                rootView.findViewById(R.id.toolbar));
    }
}
