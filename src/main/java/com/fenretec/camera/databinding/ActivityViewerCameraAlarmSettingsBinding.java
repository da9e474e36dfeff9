package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import androidx.appcompat.widget.AppCompatSeekBar;
import com.fenretec.camera.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * View references for the alarm settings screen. The root must be a LinearLayout.
 */
public final class ActivityViewerCameraAlarmSettingsBinding {
    private final LinearLayout rootView;
    public final MaterialButton buttonValidateAlarm;
    public final RadioGroup radioGroupAlarm;
    public final AppCompatSeekBar seekBarDuration;
    public final MaterialTextView tvAlarmDuration;

    private ActivityViewerCameraAlarmSettingsBinding(LinearLayout rootView, MaterialButton buttonValidateAlarm, RadioGroup radioGroupAlarm, AppCompatSeekBar seekBarDuration, MaterialTextView tvAlarmDuration) {
        this.rootView = rootView;
        this.buttonValidateAlarm = buttonValidateAlarm;
        this.radioGroupAlarm = radioGroupAlarm;
        this.seekBarDuration = seekBarDuration;
        this.tvAlarmDuration = tvAlarmDuration;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityViewerCameraAlarmSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewerCameraAlarmSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned root as the layout root. Passing
        // attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.activity_viewer_camera_alarm_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewerCameraAlarmSettingsBinding bind(View rootView) {
        // Argument order must match the constructor. The ids are looked up only within this root,
        // so a missing id leaves that field null.
        return new ActivityViewerCameraAlarmSettingsBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.button_validate_alarm),
                rootView.findViewById(R.id.radio_group_alarm),
                rootView.findViewById(R.id.seek_bar_duration),
                rootView.findViewById(R.id.tv_alarm_duration));
    }
}
