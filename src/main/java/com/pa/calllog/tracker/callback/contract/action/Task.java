/*
 * A single action with no arguments, extended by the action listener contract.
 */
package com.pa.calllog.tracker.callback.contract.action;

public interface Task {
    void execute();
}
