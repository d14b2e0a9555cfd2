package com.pa.calllog.tracker.retention;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

 final class LogPermissionHelper {

    private static final int requestCallLogAccess = 12;

    private static final String[] requiredPermissions = { "android.permission.WRITE_CALL_LOG" };

    private static d.a.a_2 pendingCallback;

    static void onPermissionResult(RetentionActivity activity, int requestCode, int[] grantResults){

        if (requestCode== requestCallLogAccess) {
            if (d.a.c_2.a(grantResults)) {
                if(pendingCallback!=null){
                    pendingCallback.c();
                }
            } else {
               activity.showDeleteFailedMessage();
            }
            pendingCallback = null;
        }
    }

    static void requestDeletePermission(RetentionActivity activity, String periodText) {

        // Deleting old logs requires the WRITE_CALL_LOG permission.
        if (d.a.c_2.a((Context) activity, requiredPermissions)) {
            activity.showDeleteConfirmation(periodText);
        } else {
            pendingCallback = new WriteLogPermissionCallback(activity, periodText);

            boolean showRationale = d.a.c_2.a(activity,requiredPermissions);

            if (showRationale) {
                activity.showWriteLogRationale(pendingCallback);
            }
            else {
                ActivityCompat.requestPermissions(activity, requiredPermissions, requestCallLogAccess);
            }
        }
    }

    private static final class WriteLogPermissionCallback implements d.a.a_2 {

        private final WeakReference<RetentionActivity> activityRef;
        private final String periodText;

        private WriteLogPermissionCallback(RetentionActivity activity, String periodText){
            this.activityRef = new WeakReference<>(activity);
            this.periodText = periodText;
        }

        @Override
        public void a() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, requiredPermissions, requestCallLogAccess);
        }

        @Override
        public void b() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showDeleteFailedMessage();
        }

        @Override
        public void c() {
            RetentionActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showDeleteConfirmation(periodText);
        }
    }

}
