/*
 * Runs two actions of CallerProfileFragment only once their runtime permissions are granted:
 * dialing needs CALL_PHONE and the messages tab needs READ_SMS. Each request method runs its
 * action at once if the permission is already held. If the system says a rationale is due, it asks
 * the fragment to show one and hands it a callback. Otherwise it asks the system directly with
 * request code 9 for calls or 10 for SMS. The fragment must pass its permission result to
 * handleRequestResult, which uses those same codes to run the action or report the denial.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;


import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
final class CallPermissionHelper {

    /**
     * The initial requests and the rationale callbacks share these one-element arrays, so every
     * path asks for the same permission.
     */
    private static final String[] callPermissions = {Manifest.permission.CALL_PHONE};
    private static final String[] smsPermissions = {Manifest.permission.READ_SMS};

    static void requestCallPermission(final CallerProfileFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), callPermissions)) {
            fragment.dialCaller();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, callPermissions)) {
            fragment.showCallPermissionRationale(new CallPermissionCallback(fragment));
        } else {
            // Code 9 must match case 9 in handleRequestResult, or the grant result is never acted
            // on.
            fragment.requestPermissions(callPermissions, 9);
        }
    }

    /**
     * Any request code other than 9 or 10 is ignored, so nothing happens for it.
     */
    static void handleRequestResult(final CallerProfileFragment fragment, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.dialCaller();
                } else {
                    fragment.onCallPermissionDenied();
                }
                break;
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.addMessagesTab();
                } else {
                    fragment.onSmsPermissionDenied();
                }
        }
    }

    static void requestSmsPermission(final CallerProfileFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), smsPermissions)) {
            fragment.addMessagesTab();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, smsPermissions)) {
            fragment.showSmsPermissionRationale(new SmsPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(smsPermissions, 10);
        }
    }

    /**
     * Handles the user's choice on the SMS rationale. proceed sends the same code-10 request as a
     * direct ask. cancel ends in the same denial handler as a refused system dialog.
     */
    private static final class SmsPermissionCallback implements PermissionRequest {
        private final WeakReference<CallerProfileFragment> fragmentRef;

        private SmsPermissionCallback(CallerProfileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            // The weak reference keeps a rationale that outlives the fragment from holding it in
            // memory. Once the fragment is collected, the choice is dropped without effect.
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.requestPermissions(smsPermissions, 10);
        }

        @Override
        public void cancel() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.onSmsPermissionDenied();
        }
    }


    /**
     * The call-permission version of the callback above, using request code 9 and the call denial
     * handler.
     */
    private static final class CallPermissionCallback implements PermissionRequest {
        private final WeakReference<CallerProfileFragment> fragmentRef;

        private CallPermissionCallback(CallerProfileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            fragment.requestPermissions(callPermissions, 9);
        }

        @Override
        public void cancel() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.onCallPermissionDenied();
        }
    }



}
