package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenretec.camera.R;
import com.google.android.material.card.MaterialCardView;

/**
 * The card is both the root and nativeAdLayout. Both fields hold the same instance.
 */
public final class BannerAdRowBinding {
    private final MaterialCardView rootView;
    public final MaterialCardView nativeAdLayout;

    public BannerAdRowBinding(MaterialCardView rootView, MaterialCardView nativeAdLayout) {
        this.rootView = rootView;
        this.nativeAdLayout = nativeAdLayout;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    public static BannerAdRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BannerAdRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.banner_ad_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BannerAdRowBinding bind(View rootView) {
        // The layout has no children looked up here; only the root card is bound.
        return new BannerAdRowBinding((MaterialCardView) rootView, (MaterialCardView) rootView);
    }
}
