package com.pa.calllog.tracker.callback;

/**
 * The user's answer to the privacy policy dialog.
 */
public interface PolicyListener {
    void onPolicyAccepted();

    void onPolicyDeclined();
}
