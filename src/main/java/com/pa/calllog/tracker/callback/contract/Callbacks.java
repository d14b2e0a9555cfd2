package com.pa.calllog.tracker.callback.contract;

import com.pa.calllog.tracker.callback.contract.action.Task;

public interface Callbacks {

    /**
     * Carries out an action and the task that follows it.
     */
    interface ActionListener extends Task {
        void onAction();
    }

    /**
     * Is told of an action and of the result of what it started.
     */
    interface Listener {
        void onAction();

        void onProgress(int requestCode, int resultCode);
    }
}
