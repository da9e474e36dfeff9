package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretec.camera.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.webrtc.CustomSurfaceViewRenderer;

/**
 * View references for activity_viewer_camera, whose root must be a CoordinatorLayout. rlFabAction
 * is a nested binding for an included layout. screenVideoView is the WebRTC renderer subclass
 * declared in the layout.
 */
public final class ActivityViewerCameraBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBarLayout;
    public final LinearLayoutCompat bannerContainer;
    public final FloatingActionButton fabAlarm;
    public final FloatingActionButton fabRecordVideo;
    public final FloatingActionButton fabSpeak;
    public final FloatingActionButton fabTakePicture;
    public final ContentLoadingProgressBar progressBarLoadCamera;
    public final RelativeLayout relativeLayout;
    public final RlFabActionBinding rlFabAction;
    public final CustomSurfaceViewRenderer screenVideoView;
    public final AppCompatSeekBar seekBarZoom;
    public final MaterialToolbar toolbar;

    private ActivityViewerCameraBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
            LinearLayoutCompat bannerContainer, FloatingActionButton fabAlarm,
            FloatingActionButton fabRecordVideo, FloatingActionButton fabSpeak,
            FloatingActionButton fabTakePicture, ContentLoadingProgressBar progressBarLoadCamera,
            RelativeLayout relativeLayout, RlFabActionBinding rlFabAction,
            CustomSurfaceViewRenderer screenVideoView, AppCompatSeekBar seekBarZoom, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.bannerContainer = bannerContainer;
        this.fabAlarm = fabAlarm;
        this.fabRecordVideo = fabRecordVideo;
        this.fabSpeak = fabSpeak;
        this.fabTakePicture = fabTakePicture;
        this.progressBarLoadCamera = progressBarLoadCamera;
        this.relativeLayout = relativeLayout;
        this.rlFabAction = rlFabAction;
        this.screenVideoView = screenVideoView;
        this.seekBarZoom = seekBarZoom;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityViewerCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityViewerCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand, so the returned root stays the CoordinatorLayout
        // that bind casts. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_viewer_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityViewerCameraBinding bind(View rootView) {
        // Arguments must stay in constructor order. The four FloatingActionButtons share a type,
        // so swapping two still compiles but binds the wrong buttons.
        return new ActivityViewerCameraBinding((CoordinatorLayout) rootView,
                rootView.findViewById(R.id.app_bar_layout),
                rootView.findViewById(R.id.banner_container),
                rootView.findViewById(R.id.fab_alarm),
                rootView.findViewById(R.id.fab_record_video),
                rootView.findViewById(R.id.fab_speak),
                rootView.findViewById(R.id.fab_take_picture),
                rootView.findViewById(R.id.progress_bar_load_camera),
                rootView.findViewById(R.id.relative_layout),
                RlFabActionBinding.bind(rootView.findViewById(R.id.rl_fab_action)),
                rootView.findViewById(R.id.screen_video_view),
                rootView.findViewById(R.id.seek_bar_zoom),
                rootView.findViewById(R.id.toolbar));
    }
}
