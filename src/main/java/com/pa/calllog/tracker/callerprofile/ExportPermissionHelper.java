/*
 * Gates BackupFragment.restoreFile behind WRITE_CALL_LOG using request code 3. With the permission
 * held it restores at once; otherwise it stores an ExportPermissionCallback holding the file and
 * asks the system, and the result handler grants that callback on approval. The pending callback
 * lives in a static field, and it holds the fragment through a WeakReference.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import java.io.File;
import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ExportPermissionHelper {

    /**
     * Only one restore can be pending; a second request before the result arrives replaces the
     * stored file.
     */
    private static GrantableRequest pendingCallback;
    private static final String[] writeCallLogPermission = new String[]{Manifest.permission.WRITE_CALL_LOG};


    /**
     * Only code 3 is handled; a denial shows nothing, and the pending callback is cleared either
     * way.
     */
    static void onRequestPermissionsResult(BackupFragment fragment, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case 3: // request code used by requestRestore
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                }
                pendingCallback = null;
                break;
            default:
                break;
        }
    }

    /**
     * The file is kept in the callback so restoreFile can run after the grant.
     */
    static void requestRestore(BackupFragment fragment, File file) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), writeCallLogPermission)) {
            fragment.restoreFile(file);
        } else {
            pendingCallback = new ExportPermissionCallback(fragment, file);
            fragment.requestPermissions(writeCallLogPermission, 3);
        }
    }

    /**
     * grant restores the stored file if the fragment still exists, proceed re-requests code 3, and
     * cancel does nothing.
     */
    private static final class ExportPermissionCallback implements GrantableRequest {

        private final WeakReference<BackupFragment> fragmentRef;
        private final File file;

        private ExportPermissionCallback(BackupFragment fragment, File file) {
            fragmentRef = new WeakReference<>(fragment);
            this.file = file;
        }

        @Override
        public void proceed() {
            BackupFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(writeCallLogPermission, 3);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            BackupFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.restoreFile(file);
        }


    }
}
