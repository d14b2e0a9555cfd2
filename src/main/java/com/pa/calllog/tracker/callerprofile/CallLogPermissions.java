/*
 * Checks, requests and handles the result of the write-call-log permission for FakeCallFragment,
 * and calls back into it to save or to report denial. ensureWritePermission starts the flow. The
 * system result comes back through the fragment to handlePermissionResult. Both paths use request
 * code 11, and the result handler ignores any other code.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import java.lang.ref.WeakReference;


import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
final class CallLogPermissions {

    private static final String[] WRITE_LOG_PERMISSIONS = {
            Manifest.permission.WRITE_CALL_LOG
    };

    /**
     * There are three outcomes. If the permission is already held, the call is saved at once. If a
     * rationale should be shown, the fragment shows a dialog first, and that dialog drives the
     * callback. Otherwise the system prompt is requested directly.
     */
    static void ensureWritePermission(FakeCallFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), WRITE_LOG_PERMISSIONS)) {
            fragment.saveFakeCall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, WRITE_LOG_PERMISSIONS)) {
            fragment.requestWritePermission(new PermissionCallback(fragment));
        } else {
            fragment.requestPermissions(WRITE_LOG_PERMISSIONS, 11);
        }
    }

    /**
     * Results for any other request code are left alone, because the fragment forwards every
     * permission result here.
     */
    static void handlePermissionResult(FakeCallFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 11) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.saveFakeCall();
        } else {
            fragment.onWritePermissionDenied();
        }
    }

    /**
     * Holds the fragment only weakly, so a pending rationale dialog does not keep a destroyed
     * fragment alive. Each callback quietly does nothing once the fragment has been collected.
     */
    private static final class PermissionCallback implements PermissionRequest {

        private final WeakReference<FakeCallFragment> fragmentRef;

        private PermissionCallback(FakeCallFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            FakeCallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(WRITE_LOG_PERMISSIONS, 11);
        }

        @Override
        public void cancel() {
            FakeCallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onWritePermissionDenied();
        }
    }
}
