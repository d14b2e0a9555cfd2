package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener, told when an ad has loaded.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
