// Stand-in for AppLovin MAX's banner view: no ad is ever served, it stays empty
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    /**
     * Does nothing; MAX loads a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
