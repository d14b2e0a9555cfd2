package com.pa.calllog.tracker.callback;

/**
 * What the call list asks of the activity that holds it.
 */
public interface ContentNavigator {
    /**
     * Each method hands a choice made in the call list to the host activity, which does the
     * navigating.
     */
    void openCallerProfile(String callerNumber);

    void openFakeCall(String number, boolean isSwap, long logId);
}
