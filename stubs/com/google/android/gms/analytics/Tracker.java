package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: {@code send} writes the hit, with the screen name, to the log.
 */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs here, while the real Tracker dispatches the hit.
     */
    public void send(Map<String, String> hit) {
        Log.d("Analytics", screenName + " " + hit);
    }
}
