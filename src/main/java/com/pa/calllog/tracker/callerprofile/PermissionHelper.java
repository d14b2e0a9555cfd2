/*
 * Gates the search screen's delete and Excel export behind the write-call-log and write-storage
 * runtime permissions. Each request method runs the action at once when the permission is held,
 * hands the fragment a PermissionRequest callback when a rationale should be shown, and otherwise
 * asks the system directly under REQUEST_DELETE or REQUEST_EXPORT. The fragment must pass its
 * permission result to onRequestPermissionsResult, which matches those codes to run the action or
 * show the refusal. A callback's proceed asks under the same code, so both paths end in that
 * switch.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    /**
     * The two request codes tie a system answer back to its action in onRequestPermissionsResult,
     * so they must stay distinct from each other and from any other code the fragment requests
     * with.
     */
    private static final int REQUEST_DELETE = 0;
    private static final int REQUEST_EXPORT = 1;
    private static final String[] writeLogPermission = new String[]{Manifest.permission.WRITE_CALL_LOG};
    private static final String[] storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestCallLogPermission(AdvancedSearchFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), writeLogPermission)) {
            fragment.deleteSelected();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, writeLogPermission)) {
            fragment.requestWriteLogPermission(new DeletePermissionCallback(fragment));
        } else {
            fragment.requestPermissions(writeLogPermission, REQUEST_DELETE);
        }
    }

    static void requestStoragePermission(AdvancedSearchFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermission)) {
            fragment.exportToExcel();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermission)) {
            fragment.requestStoragePermission(new ExportPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(storagePermission, REQUEST_EXPORT);
        }
    }

    static void onRequestPermissionsResult(AdvancedSearchFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DELETE:
                // An empty result array, which Android gives when the request is interrupted,
                // counts as a refusal here, as does any denied entry.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.deleteSelected();
                } else {
                    fragment.showDeleteFailed();
                }
                break;
            case REQUEST_EXPORT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.exportToExcel();
                } else {
                    fragment.showExportPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class DeletePermissionCallback implements PermissionRequest {

        /**
         * Held weakly so a pending callback does not keep the fragment alive; once the fragment is
         * gone, proceed and cancel do nothing.
         */
        private final WeakReference<AdvancedSearchFragment> fragmentRef;

        private DeletePermissionCallback(AdvancedSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            AdvancedSearchFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Asks under REQUEST_DELETE so the answer comes back to the delete branch of
            // onRequestPermissionsResult.
            fragment.requestPermissions(writeLogPermission, REQUEST_DELETE);
        }

        @Override
        public void cancel() {
            AdvancedSearchFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showDeleteFailed();
        }
    }

    private static final class ExportPermissionCallback implements PermissionRequest {

        private final WeakReference<AdvancedSearchFragment> fragmentRef;

        private ExportPermissionCallback(AdvancedSearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            AdvancedSearchFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(storagePermission, REQUEST_EXPORT);
        }

        @Override
        public void cancel() {
            AdvancedSearchFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showExportPermissionDenied();
        }
    }
}
