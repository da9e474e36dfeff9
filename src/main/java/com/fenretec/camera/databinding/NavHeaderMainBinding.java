package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import com.fenretec.camera.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for nav_header_main, using the ids image_view_user, text_view_email and
 * text_view_user_name.
 */
public final class NavHeaderMainBinding {
    private final LinearLayout rootView;
    public final AppCompatImageView imageViewUser;
    public final MaterialTextView textViewEmail;
    public final MaterialTextView textViewUserName;

    private NavHeaderMainBinding(LinearLayout rootView, AppCompatImageView imageViewUser, MaterialTextView textViewEmail, MaterialTextView textViewUserName) {
        this.rootView = rootView;
        this.imageViewUser = imageViewUser;
        this.textViewEmail = textViewEmail;
        this.textViewUserName = textViewUserName;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NavHeaderMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NavHeaderMainBinding bind(View rootView) {
        // The root must be a LinearLayout or the cast throws. Ids missing from the layout give
        // null fields, not an exception.
        return new NavHeaderMainBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.image_view_user),
                rootView.findViewById(R.id.text_view_email),
                rootView.findViewById(R.id.text_view_user_name));
    }
}
