package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenretec.camera.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for rl_fab_action: a main action button plus flash, rotate and switch buttons, each with
 * its own text view.
 */
public final class RlFabActionBinding {
    private final LinearLayout rootView;
    public final FloatingActionButton fabActionFlash;
    public final FloatingActionButton fabActionMain;
    public final FloatingActionButton fabActionRotate;
    public final FloatingActionButton fabActionSwitch;
    public final MaterialTextView textViewActionFlash;
    public final MaterialTextView textViewActionRotate;
    public final MaterialTextView textViewActionSwitch;

    /**
     * Parameter order must match the order of the lookups in bind. Neighbouring parameters share a
     * type, so swapping two still compiles but wires the wrong view.
     */
    private RlFabActionBinding(LinearLayout rootView, FloatingActionButton fabActionFlash,
            FloatingActionButton fabActionMain, FloatingActionButton fabActionRotate,
            FloatingActionButton fabActionSwitch, MaterialTextView textViewActionFlash,
            MaterialTextView textViewActionRotate, MaterialTextView textViewActionSwitch) {
        this.rootView = rootView;
        this.fabActionFlash = fabActionFlash;
        this.fabActionMain = fabActionMain;
        this.fabActionRotate = fabActionRotate;
        this.fabActionSwitch = fabActionSwitch;
        this.textViewActionFlash = textViewActionFlash;
        this.textViewActionRotate = textViewActionRotate;
        this.textViewActionSwitch = textViewActionSwitch;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static RlFabActionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RlFabActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rl_fab_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RlFabActionBinding bind(View rootView) {
        // The root must be a LinearLayout or this cast throws ClassCastException. The lookups run
        // in constructor order.
        return new RlFabActionBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.fab_action_flash),
                rootView.findViewById(R.id.fab_action_main),
                rootView.findViewById(R.id.fab_action_rotate),
                rootView.findViewById(R.id.fab_action_switch),
                rootView.findViewById(R.id.text_view_action_flash),
                rootView.findViewById(R.id.text_view_action_rotate),
                rootView.findViewById(R.id.text_view_action_switch));
    }
}
