package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.fenretec.camera.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * View references for content_list_camera, with a ConstraintLayout root. emptyBinding and
 * progressLayout are nested bindings for included layouts.
 */
public final class ContentListCameraBinding {
    private final ConstraintLayout rootView;
    public final EmptyListCameraBinding emptyBinding;
    public final LayoutProgressBarBinding progressLayout;
    public final RecyclerView recyclerView;
    public final RelativeLayout stateConnectionLayout;
    public final MaterialTextView stateConnectionText;

    private ContentListCameraBinding(ConstraintLayout rootView, EmptyListCameraBinding emptyBinding, LayoutProgressBarBinding progressLayout, RecyclerView recyclerView, RelativeLayout stateConnectionLayout, MaterialTextView stateConnectionText) {
        this.rootView = rootView;
        this.emptyBinding = emptyBinding;
        this.progressLayout = progressLayout;
        this.recyclerView = recyclerView;
        this.stateConnectionLayout = stateConnectionLayout;
        this.stateConnectionText = stateConnectionText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ContentListCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContentListCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached, so bind always receives the ConstraintLayout root. Attaching needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.content_list_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentListCameraBinding bind(View rootView) {
        // Nested bindings are built before construction. The included views must carry the
        // empty_binding and progress_layout ids, or their bind calls get null.
        return new ContentListCameraBinding((ConstraintLayout) rootView,
                EmptyListCameraBinding.bind(rootView.findViewById(R.id.empty_binding)),
                LayoutProgressBarBinding.bind(rootView.findViewById(R.id.progress_layout)),
                rootView.findViewById(R.id.recycler_view),
                rootView.findViewById(R.id.state_connection_layout),
                rootView.findViewById(R.id.state_connection_text));
    }
}
