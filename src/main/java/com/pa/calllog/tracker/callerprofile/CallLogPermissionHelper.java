/*
 * Gates CallLogFragment's dial, delete and export actions behind runtime permissions. Each request
 * method runs the action at once when the permission is held; otherwise it shows a rationale
 * through the fragment or asks directly with a fixed request code from 4 to 8. Results come back
 * through onRequestPermissionsResult, which switches on that code. Dial and delete-contact need
 * the phone number after the grant, so they park a GrantableRequest in a static field that the
 * result handler uses and then clears. The callbacks hold the fragment weakly and do nothing once
 * it has been collected.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CallLogPermissionHelper {

    /**
     * Each static slot holds only one pending request; a second dial or contact delete before the
     * result arrives replaces the first.
     */
    private static GrantableRequest pendingCallPhoneCallback;
    private static GrantableRequest pendingDeleteCallback;
    private static final String[] callPhonePermission = new String[]{Manifest.permission.CALL_PHONE};
    private static final String[] writeLogPermission = new String[]{Manifest.permission.WRITE_CALL_LOG};
    /**
     * Three arrays hold the same WRITE_CALL_LOG permission, one each for the delete-all,
     * delete-contact and delete-selected paths.
     */
    private static final String[] deleteContactPermission = new String[]{Manifest.permission.WRITE_CALL_LOG};
    private static final String[] deleteLogPermission = new String[]{Manifest.permission.WRITE_CALL_LOG};
    private static final String[] storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Uses request code 5; case 5 of the result handler calls deleteAllCallLogs directly, so no
     * pending state is stored.
     */
    static void requestDeleteAll(CallLogFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), writeLogPermission)) {
            fragment.deleteAllCallLogs();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, writeLogPermission)) {
            fragment.requestWriteLogDeletePermission(new WriteLogPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(writeLogPermission, 5);
        }
    }

    static void onRequestPermissionsResult(CallLogFragment fragment, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case 4: // call phone
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallPhoneCallback != null) {
                        pendingCallPhoneCallback.grant();
                    }
                }
                // Cleared whether granted or denied, so a denied call shows nothing and a later
                // code 4 result without a new request does nothing.
                pendingCallPhoneCallback = null;
                break;
            case 5: // delete all
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.deleteAllCallLogs();
                } else {
                    fragment.showDeletePermissionError();
                }
                break;
            case 6: // delete one contact
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingDeleteCallback != null) {

                        pendingDeleteCallback.grant();
                    }
                } else {
                    fragment.showDeletePermissionError();
                }
                // As with case 4, the pending delete is dropped after either outcome.
                pendingDeleteCallback = null;
                break;
            case 7: // delete selected
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.deleteSelectedCallLogs();
                } else {
                    fragment.showDeletePermissionError();
                }
                break;
            case 8: // export
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.exportToExcel();
                } else {
                    fragment.showExportPermissionError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * There is no rationale branch here; without CALL_PHONE it always asks the system directly
     * with code 4.
     */
    static void requestCallPhone(CallLogFragment fragment, String phNumber) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), callPhonePermission)) {
            fragment.dialNumber(phNumber);
        } else {
            pendingCallPhoneCallback = new CallPhoneCallback(fragment, phNumber);
            fragment.requestPermissions(callPhonePermission, 4);
        }
    }

    static void requestDeleteSelected(CallLogFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), deleteLogPermission)) {
            fragment.deleteSelectedCallLogs();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, deleteLogPermission)) {
            fragment.requestWriteLogDeletePermission(new DeleteLogPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(deleteLogPermission, 7);
        }
    }

    /**
     * The pending callback is stored before branching, so the same object serves as the rationale
     * callback (proceed/cancel) and as the grant target for code 6.
     */
    static void requestDeleteContact(CallLogFragment fragment, String number) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), deleteContactPermission)) {
            fragment.confirmDeleteContact(number);
        } else {
            pendingDeleteCallback = new DeleteContactCallback(fragment, number);
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, deleteContactPermission)) {
                fragment.requestWriteLogDeletePermission(pendingDeleteCallback);
            } else {
                fragment.requestPermissions(deleteContactPermission, 6);
            }
        }
    }

    /**
     * Uses request code 8; denial ends in showExportPermissionError, either from the rationale's
     * cancel or from the result handler.
     */
    static void requestExport(CallLogFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermission)) {
            fragment.exportToExcel();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermission)) {
            fragment.requestStoragePermission(new StoragePermissionCallback(fragment));
        } else {
            fragment.requestPermissions(storagePermission, 8);
        }
    }

    /**
     * Kept in pendingCallPhoneCallback; grant dials the stored number, proceed re-requests code 4,
     * and cancel does nothing.
     */
    private static final class CallPhoneCallback implements GrantableRequest {

        private final WeakReference<CallLogFragment> fragmentRef;
        private final String number;

        private CallPhoneCallback(CallLogFragment fragment, String number) {
            fragmentRef = new WeakReference<>(fragment);
            this.number = number;
        }

        @Override
        public void proceed() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(callPhonePermission, 4);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.dialNumber(number);
        }
    }

    /**
     * Kept in pendingDeleteCallback; grant opens the delete confirmation for the stored number,
     * and cancel shows the delete error.
     */
    private static final class DeleteContactCallback implements GrantableRequest {

        private final WeakReference<CallLogFragment> fragmentRef;
        private final String number;

        private DeleteContactCallback(CallLogFragment fragment, String number) {
            fragmentRef = new WeakReference<>(fragment);
            this.number = number;
        }

        @Override
        public void proceed() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(deleteContactPermission, 6);
        }

        @Override
        public void cancel() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showDeletePermissionError();
        }

        @Override
        public void grant() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.confirmDeleteContact(number);
        }

    }

    /**
     * Rationale callback for delete-all: proceed re-requests with code 5, cancel shows the delete
     * error.
     */
    private static final class WriteLogPermissionCallback implements PermissionRequest {

        private final WeakReference<CallLogFragment> fragmentRef;

        private WriteLogPermissionCallback(CallLogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.requestPermissions(writeLogPermission, 5);
        }

        @Override
        public void cancel() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.showDeletePermissionError();
        }
    }

    /**
     * Rationale callback for delete-selected, which re-requests with code 7 so the result handler
     * calls deleteSelectedCallLogs.
     */
    private static final class DeleteLogPermissionCallback implements PermissionRequest {

        private final WeakReference<CallLogFragment> fragmentRef;

        private DeleteLogPermissionCallback(CallLogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.requestPermissions(
                    deleteLogPermission, 7);
        }

        @Override
        public void cancel() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.showDeletePermissionError();
        }
    }

    /**
     * Rationale callback for export, which re-requests with code 8; cancel shows the export error.
     */
    private static final class StoragePermissionCallback implements PermissionRequest {

        private final WeakReference<CallLogFragment> fragmentRef;

        private StoragePermissionCallback(CallLogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.requestPermissions(storagePermission, 8);
        }

        @Override
        public void cancel() {
            CallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.showExportPermissionError();
        }
    }


}
