package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view: an empty view group that layouts inflate; no ad network is reached, so no ad
 * is ever shown in it, and like a banner that has loaded none it takes no room.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, while the real AdView requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
