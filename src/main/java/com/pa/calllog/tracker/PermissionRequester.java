/*
 * Static helpers that run the runtime-permission requests for SplashscreenActivity, one request
 * method per permission group. Each method calls the activity's success callback at once if the
 * group is already granted. Otherwise it shows the activity's rationale dialog with a
 * PermissionRequest callback when a rationale is due, or asks the system directly with a
 * group-specific request code. The activity must forward onRequestPermissionsResult to
 * handlePermissionResult, which maps each code back to a granted or denied callback. Rationale
 * callbacks hold the activity weakly and do nothing once it has been collected.
 */
package com.pa.calllog.tracker;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;


import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
final class PermissionRequester {

    /**
     * The four request codes must stay distinct, because handlePermissionResult identifies the
     * permission group only by the code.
     */
    private static final int CALLLOG_PERMISSION_REQUEST = 13;
    private static final int CONTACTS_PERMISSION_REQUEST = 14;
    private static final int PHONE_STATE_PERMISSION_REQUEST = 15;
    private static final int STORAGE_PERMISSION_REQUEST = 16;

    /**
     * Reading and writing the call log are requested together, and the group counts as granted
     * only when both are held.
     */
    private static final String[] CALL_LOG_PERMISSIONS = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    // Each request: already granted, else show a rationale if needed, else ask the system
    static void requestCallLogPermission(SplashscreenActivity splashscreenActivity) {
        // Success for the call log is always reported through checkCallLogPermission, both here
        // and after a granted system result.
        if (PermissionUtils.hasSelfPermissions(splashscreenActivity, CALL_LOG_PERMISSIONS)) {
            splashscreenActivity.checkCallLogPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(splashscreenActivity, CALL_LOG_PERMISSIONS)) {
            splashscreenActivity.showCallLogRationale(new CallLogCallback(splashscreenActivity));
        } else {
            ActivityCompat.requestPermissions(splashscreenActivity, CALL_LOG_PERMISSIONS, CALLLOG_PERMISSION_REQUEST);
        }
    }

    /**
     * A group counts as granted only if every entry in grantResults is granted.
     * PermissionUtils.verifyPermissions treats an empty array, which is returned when a request is
     * interrupted, as denied. Request codes not listed here are ignored.
     */
    static void handlePermissionResult(SplashscreenActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PHONE_STATE_PERMISSION_REQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPhoneStatePermissionGranted();
                } else {
                    activity.onPhoneStatePermissionDenied();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            case CALLLOG_PERMISSION_REQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.checkCallLogPermission();
                } else {
                    activity.onCallLogPermissionDenied();
                }
                break;
            case CONTACTS_PERMISSION_REQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onContactsPermissionGranted();
                } else {
                    activity.onContactsPermissionDenied();
                }
                break;
        }
    }

    static void requestStoragePermission(SplashscreenActivity splashscreenActivity) {
        if (PermissionUtils.hasSelfPermissions(splashscreenActivity, STORAGE_PERMISSIONS)) {
            splashscreenActivity.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(splashscreenActivity, STORAGE_PERMISSIONS)) {
            splashscreenActivity.showStorageRationale(new StorageCallback(splashscreenActivity));
        } else {
            ActivityCompat.requestPermissions(splashscreenActivity, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST);
        }
    }

    static void requestContactsPermission(SplashscreenActivity splashscreenActivity) {
        if (PermissionUtils.hasSelfPermissions(splashscreenActivity, CONTACTS_PERMISSIONS)) {
            splashscreenActivity.onContactsPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(splashscreenActivity, CONTACTS_PERMISSIONS)) {
            splashscreenActivity.showContactsRationale(new ContactsCallback(splashscreenActivity));
        } else {
            ActivityCompat.requestPermissions(splashscreenActivity, CONTACTS_PERMISSIONS, CONTACTS_PERMISSION_REQUEST);
        }
    }

    static void requestPhoneStatePermission(SplashscreenActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PHONE_STATE_PERMISSIONS)) {
            activity.onPhoneStatePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_STATE_PERMISSIONS)) {
            activity.showPhoneStateRationale(new PhoneStateCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS, PHONE_STATE_PERMISSION_REQUEST);
        }
    }

    /**
     * Passed to the rationale dialog. proceed asks the system with the call-log code, so its
     * answer comes back through handlePermissionResult, and cancel reports a denial without
     * asking. The weak reference keeps a pending dialog callback from holding the activity in
     * memory.
     */
    private static final class CallLogCallback implements PermissionRequest {

        private final WeakReference<SplashscreenActivity> activityRef;

        private CallLogCallback(SplashscreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SplashscreenActivity activity = activityRef.get();
            // Once the activity has been collected, no request or denial is issued.
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, CALL_LOG_PERMISSIONS, CALLLOG_PERMISSION_REQUEST);
        }

        @Override
        public void cancel() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onCallLogPermissionDenied();
        }
    }

    /**
     * Storage counterpart of the call-log rationale callback, using STORAGE_PERMISSION_REQUEST so
     * the system result routes to the storage callbacks.
     */
    private static final class StorageCallback implements PermissionRequest {

        private final WeakReference<SplashscreenActivity> activityRef;

        private StorageCallback(SplashscreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST);
        }

        @Override
        public void cancel() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onStoragePermissionDenied();
        }
    }

    /**
     * Contacts counterpart. A cancel leads to onContactsPermissionDenied, which ends startup
     * through the denial dialog.
     */
    private static final class ContactsCallback implements PermissionRequest {

        private final WeakReference<SplashscreenActivity> activityRef;

        private ContactsCallback(SplashscreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSIONS, CONTACTS_PERMISSION_REQUEST);
        }

        @Override
        public void cancel() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onContactsPermissionDenied();
        }
    }

    /**
     * Phone-state counterpart, covering the first permission asked for in the startup chain.
     */
    private static final class PhoneStateCallback implements PermissionRequest {

        private final WeakReference<SplashscreenActivity> activityRef;

        private PhoneStateCallback(SplashscreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS, PHONE_STATE_PERMISSION_REQUEST);
        }

        @Override
        public void cancel() {
            SplashscreenActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onPhoneStatePermissionDenied();
        }
    }
}
