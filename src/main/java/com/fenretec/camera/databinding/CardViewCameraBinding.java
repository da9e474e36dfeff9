package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretec.camera.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * View references for card_view_camera. Unlike most bindings here, rootView is public, and the
 * constructor is public too. rootView and cardView are the same MaterialCardView, the layout root.
 */
public final class CardViewCameraBinding {
    public final MaterialCardView rootView;
    public final MaterialButton buttonData;
    public final MaterialButton buttonRestartCamera;
    public final MaterialButton buttonSettingCamera;
    public final MaterialCardView cardView;
    public final ConstraintLayout constraintLayoutBottom;
    public final ConstraintLayout constraintLayoutCenter;
    public final ConstraintLayout constraintLayoutMain;
    public final ConstraintLayout constraintLayoutTopMain;
    public final AppCompatImageView imageViewNoCamera;
    public final AppCompatImageView ivInfoState;
    public final LinearLayoutCompat linearLayoutCompat;
    public final LinearLayoutCompat llInfoConnexion;
    public final LinearLayoutCompat llMonitoringOff;
    public final LinearLayoutCompat llRestartCamera;
    public final ContentLoadingProgressBar progressBarLoadCamera;
    public final ContentLoadingProgressBar progressLoadPhone;
    public final MaterialTextView textViewBattery;
    public final MaterialTextView textViewLastConnection;
    public final MaterialTextView textViewName;

    /**
     * Many parameters share a type, such as three buttons, four ConstraintLayouts and two progress
     * bars. Callers must keep this exact order, because a swap compiles but binds the wrong views.
     */
    public CardViewCameraBinding(MaterialCardView rootView, MaterialButton buttonData,
            MaterialButton buttonRestartCamera, MaterialButton buttonSettingCamera, MaterialCardView cardView,
            ConstraintLayout constraintLayoutBottom, ConstraintLayout constraintLayoutCenter,
            ConstraintLayout constraintLayoutMain, ConstraintLayout constraintLayoutTopMain,
            AppCompatImageView imageViewNoCamera, AppCompatImageView ivInfoState,
            LinearLayoutCompat linearLayoutCompat, LinearLayoutCompat llInfoConnexion,
            LinearLayoutCompat llMonitoringOff, LinearLayoutCompat llRestartCamera,
            ContentLoadingProgressBar progressBarLoadCamera, ContentLoadingProgressBar progressLoadPhone,
            MaterialTextView textViewBattery, MaterialTextView textViewLastConnection, MaterialTextView textViewName) {
        this.rootView = rootView;
        this.buttonData = buttonData;
        this.buttonRestartCamera = buttonRestartCamera;
        this.buttonSettingCamera = buttonSettingCamera;
        this.cardView = cardView;
        this.constraintLayoutBottom = constraintLayoutBottom;
        this.constraintLayoutCenter = constraintLayoutCenter;
        this.constraintLayoutMain = constraintLayoutMain;
        this.constraintLayoutTopMain = constraintLayoutTopMain;
        this.imageViewNoCamera = imageViewNoCamera;
        this.ivInfoState = ivInfoState;
        this.linearLayoutCompat = linearLayoutCompat;
        this.llInfoConnexion = llInfoConnexion;
        this.llMonitoringOff = llMonitoringOff;
        this.llRestartCamera = llRestartCamera;
        this.progressBarLoadCamera = progressBarLoadCamera;
        this.progressLoadPhone = progressLoadPhone;
        this.textViewBattery = textViewBattery;
        this.textViewLastConnection = textViewLastConnection;
        this.textViewName = textViewName;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    public static CardViewCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardViewCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached keeps root as the card that bind casts. A null parent with
        // attachToParent true throws.
        View root = inflater.inflate(R.layout.card_view_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardViewCameraBinding bind(View rootView) {
        // The cast runs once and its result fills both rootView and cardView.
        MaterialCardView card = (MaterialCardView) rootView;
        // Arguments follow the constructor's alphabetical parameter order. An id missing from the
        // layout leaves that field null.
        return new CardViewCameraBinding(card, rootView.findViewById(R.id.button_data),
                rootView.findViewById(R.id.button_restart_camera), rootView.findViewById(R.id.button_setting_camera), card,
                rootView.findViewById(R.id.constraint_layout_bottom), rootView.findViewById(R.id.constraint_layout_center),
                rootView.findViewById(R.id.constraint_layout_main), rootView.findViewById(R.id.constraint_layout_top_main),
                rootView.findViewById(R.id.image_view_no_camera), rootView.findViewById(R.id.iv_info_state),
                rootView.findViewById(R.id.linear_layout_compat), rootView.findViewById(R.id.ll_info_connexion),
                rootView.findViewById(R.id.ll_monitoring_off), rootView.findViewById(R.id.ll_restart_camera),
                rootView.findViewById(R.id.progress_bar_load_camera), rootView.findViewById(R.id.progress_load_phone),
                rootView.findViewById(R.id.text_view_battery), rootView.findViewById(R.id.text_view_last_connection),
                rootView.findViewById(R.id.text_view_name));
    }
}
