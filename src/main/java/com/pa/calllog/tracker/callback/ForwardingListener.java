package com.pa.calllog.tracker.callback;

import com.pa.calllog.tracker.callback.contract.Callbacks;

/**
 * Forwards a Listener's calls to the ActionListener it is given: the action to its action, a result to its task.
 */
public class ForwardingListener implements Callbacks.Listener {

    private final Callbacks.ActionListener actionListener;

    public ForwardingListener(Callbacks.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onAction() {
        actionListener.onAction();
    }

    @Override
    public void onProgress(int requestCode, int resultCode) {
        actionListener.execute();
    }
}
