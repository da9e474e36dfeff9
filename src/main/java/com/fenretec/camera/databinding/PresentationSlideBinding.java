package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fenretec.camera.R;

/**
 * Binding for fragment_presentation_slide. The class name does not follow that layout name, so it
 * cannot be found from the layout name.
 */
public final class PresentationSlideBinding {
    private final LinearLayout rootView;
    public final TextView textViewTitle;
    public final TextView textViewInfo;
    public final ImageView imageViewPrensentation;
    public final Button buttonGo;

    private PresentationSlideBinding(LinearLayout rootView, TextView textViewTitle, TextView textViewInfo,
                                     ImageView imageViewPrensentation, Button buttonGo) {
        this.rootView = rootView;
        this.textViewTitle = textViewTitle;
        this.textViewInfo = textViewInfo;
        // The field and the id keep the spelling prensentation, and the id must stay identical to
        // the one in the layout.
        this.imageViewPrensentation = imageViewPrensentation;
        this.buttonGo = buttonGo;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PresentationSlideBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PresentationSlideBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_presentation_slide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PresentationSlideBinding bind(View rootView) {
        // The root must be a LinearLayout. Each child is found by id and is null if the id is
        // absent.
        return new PresentationSlideBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.text_view_title),
                rootView.findViewById(R.id.text_view_info),
                rootView.findViewById(R.id.image_view_prensentation),
                rootView.findViewById(R.id.button_go));
    }
}
