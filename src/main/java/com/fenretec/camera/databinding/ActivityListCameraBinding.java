package com.fenretec.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.drawerlayout.widget.DrawerLayout;
import com.fenretec.camera.R;
import com.google.android.material.navigation.NavigationView;

/**
 * rootView and drawerLayout are the same DrawerLayout instance, the layout root.
 */
public final class ActivityListCameraBinding {
    private final DrawerLayout rootView;
    public final AppBarListCameraBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    private ActivityListCameraBinding(DrawerLayout rootView, AppBarListCameraBinding appBarMain, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityListCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityListCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind can cast the returned root to DrawerLayout. parent must
        // exist when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_list_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityListCameraBinding bind(View rootView) {
        // appBarMain is an included layout bound through AppBarListCameraBinding.
        return new ActivityListCameraBinding((DrawerLayout) rootView,
                AppBarListCameraBinding.bind(rootView.findViewById(R.id.app_bar_main)),
                (DrawerLayout) rootView,
                rootView.findViewById(R.id.nav_view));
    }
}
