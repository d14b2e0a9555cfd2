package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import androidx.annotation.NonNull;

import d.a.b_2;
import d.a.c_2;

import java.lang.ref.WeakReference;

final class CallPermissionHelper {

    private static final String[] callPermissions = {Manifest.permission.CALL_PHONE};
    private static final String[] smsPermissions = {Manifest.permission.READ_SMS};

    static void requestCallPermission(final CallerProfileFragment fragment) {
        if (c_2.a(fragment.getActivity(), callPermissions)) {
            fragment.dialCaller();
        } else if (c_2.a(fragment, callPermissions)) {
            fragment.showCallPermissionRationale(new CallPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(callPermissions, 9);
        }
    }

    static void handleRequestResult(final CallerProfileFragment fragment, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 9:
                if (c_2.a(grantResults)) {
                    fragment.dialCaller();
                } else {
                    fragment.onCallPermissionDenied();
                }
                break;
            case 10:
                if (c_2.a(grantResults)) {
                    fragment.addMessagesTab();
                } else {
                    fragment.onSmsPermissionDenied();
                }
        }
    }

    static void requestSmsPermission(final CallerProfileFragment fragment) {
        if (c_2.a(fragment.getActivity(), smsPermissions)) {
            fragment.addMessagesTab();
        } else if (c_2.a(fragment, smsPermissions)) {
            fragment.showSmsPermissionRationale(new SmsPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(smsPermissions, 10);
        }
    }

    private static final class SmsPermissionCallback implements b_2 {
        private final WeakReference<CallerProfileFragment> fragmentRef;

        private SmsPermissionCallback(CallerProfileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.requestPermissions(smsPermissions, 10);
        }

        @Override
        public void b() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.onSmsPermissionDenied();
        }
    }


    private static final class CallPermissionCallback implements b_2 {
        private final WeakReference<CallerProfileFragment> fragmentRef;

        private CallPermissionCallback(CallerProfileFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            fragment.requestPermissions(callPermissions, 9);
        }

        @Override
        public void b() {
            CallerProfileFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            fragment.onCallPermissionDenied();
        }
    }



}
