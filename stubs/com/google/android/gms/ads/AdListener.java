package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: {@code a()} is onAdLoaded.
 */
public abstract class AdListener {
    public void a() {
    }
}
