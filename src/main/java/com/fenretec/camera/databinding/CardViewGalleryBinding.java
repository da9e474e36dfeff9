package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenretec.camera.R;

/**
 * View references for one gallery cell. The root must be a FrameLayout. viewSelected is typed as a
 * plain View.
 */
public final class CardViewGalleryBinding {
    private final FrameLayout rootView;
    public final ImageView imageViewGallery;
    public final TextView textViewGalleryInfo;
    public final View viewSelected;

    private CardViewGalleryBinding(FrameLayout rootView, ImageView imageViewGallery, TextView textViewGalleryInfo, View viewSelected) {
        this.rootView = rootView;
        this.imageViewGallery = imageViewGallery;
        this.textViewGalleryInfo = textViewGalleryInfo;
        this.viewSelected = viewSelected;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static CardViewGalleryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardViewGalleryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cell is inflated unattached so bind receives the FrameLayout root itself. With
        // attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.card_view_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardViewGalleryBinding bind(View rootView) {
        // Lookups are scoped to this cell, so separate cells never share views.
        return new CardViewGalleryBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.image_view_gallery),
                rootView.findViewById(R.id.text_view_gallery_info),
                rootView.findViewById(R.id.view_selected));
    }
}
