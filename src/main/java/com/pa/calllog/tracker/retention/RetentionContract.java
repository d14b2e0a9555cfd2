/*
 * Pairs a retention-settings screen with its presenter. The presenter loads and edits
 * RetentionSettings and drives the view, which shows them, toggles period input, reports errors
 * and closes.
 */
package com.pa.calllog.tracker.retention;

import com.pa.calllog.tracker.callback.contract.action.Task;
import com.pa.calllog.tracker.model.RetentionSettings;

public interface RetentionContract {

    interface RetentionPresenter{
        void start();
        void save();

        void applyPeriod(String periodText);
        void setUnit(RetentionSettings.RetentionUnit unit);
        void setPolicy(RetentionSettings.RetentionPolicy policy);

    }

    /**
     * Because the view is also a Task, the presenter can call its execute method when it starts.
     */
    interface RetentionView extends Task {
        void showSettings(RetentionSettings settings);
        void showPolicyDescription(String description);
        void setPeriodInputEnabled(boolean enabled);
        void showPeriodError(String description);
        void goBack();
    }
}
