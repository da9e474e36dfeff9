package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import com.fenretec.camera.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for nav_header_list_camera. It plays the same roles as NavHeaderMainBinding but reads
 * other ids (avatar, email, user_name), so one cannot bind the other's layout.
 */
public final class NavHeaderListCameraBinding {
    private final LinearLayout rootView;
    public final AppCompatImageView avatar;
    public final MaterialTextView email;
    public final MaterialTextView userName;

    private NavHeaderListCameraBinding(LinearLayout rootView, AppCompatImageView avatar, MaterialTextView email, MaterialTextView userName) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.email = email;
        this.userName = userName;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NavHeaderListCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavHeaderListCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nav_header_list_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NavHeaderListCameraBinding bind(View rootView) {
        // The root must be a LinearLayout. Any id absent from the layout leaves its field null.
        return new NavHeaderListCameraBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.avatar),
                rootView.findViewById(R.id.email),
                rootView.findViewById(R.id.user_name));
    }
}
