/*
 * Gates deleting old call logs behind the WRITE_CALL_LOG permission for RetentionActivity. If the
 * permission is already held, requestDeletePermission confirms at once. Otherwise it stores a
 * callback in the static pendingCallback and asks the user, through a rationale dialog or the
 * system prompt. The activity forwards the system's answer to onPermissionResult, which runs the
 * stored callback's grant or shows the failure message, then clears the callback.
 */
package com.pa.calllog.tracker.retention;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;


import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;
 final class LogPermissionHelper {

    /**
     * Request code that ties the system's permission result back to this helper; results with any
     * other code are ignored.
     */
    private static final int requestCallLogAccess = 12;

    private static final String[] requiredPermissions = { "android.permission.WRITE_CALL_LOG" };

    /**
     * Shared between the request and its result, since the result arrives in a separate callback;
     * null when no request is outstanding.
     */
    private static GrantableRequest pendingCallback;

    static void onPermissionResult(RetentionActivity activity, int requestCode, int[] grantResults){

        if (requestCode== requestCallLogAccess) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if(pendingCallback!=null){
                    pendingCallback.grant();
                }
            } else {
               activity.showDeleteFailedMessage();
            }
            // Cleared on both outcomes, so a later result cannot replay an old callback.
            pendingCallback = null;
        }
    }

    static void requestDeletePermission(RetentionActivity activity, String periodText) {

        // Deleting old logs requires the WRITE_CALL_LOG permission.
        if (PermissionUtils.hasSelfPermissions(activity, requiredPermissions)) {
            activity.showDeleteConfirmation(periodText);
        } else {
            pendingCallback = new WriteLogPermissionCallback(activity, periodText);

            boolean showRationale = PermissionUtils.shouldShowRequestPermissionRationale(activity,requiredPermissions);

            if (showRationale) {
                activity.showWriteLogRationale(pendingCallback);
            }
            else {
                ActivityCompat.requestPermissions(activity, requiredPermissions, requestCallLogAccess);
            }
        }
    }

    private static final class WriteLogPermissionCallback implements GrantableRequest {

        /**
         * Held weakly because the callback sits in a static field; each method does nothing if the
         * activity has already been collected.
         */
        private final WeakReference<RetentionActivity> activityRef;
        private final String periodText;

        private WriteLogPermissionCallback(RetentionActivity activity, String periodText){
            this.activityRef = new WeakReference<>(activity);
            this.periodText = periodText;
        }

        @Override
        public void proceed() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, requiredPermissions, requestCallLogAccess);
        }

        @Override
        public void cancel() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showDeleteFailedMessage();
        }

        @Override
        public void grant() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showDeleteConfirmation(periodText);
        }
    }

}
