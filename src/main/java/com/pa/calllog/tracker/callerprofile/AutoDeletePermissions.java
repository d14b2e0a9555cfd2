/*
 * Routes a permission result to the fragment, adding a number when every result is granted and
 * showing the denial otherwise.
 */
package com.pa.calllog.tracker.callerprofile;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class AutoDeletePermissions {

	private static final String[] requiredPermissions = new String[] {
			Manifest.permission.WRITE_CALL_LOG
	};

	static void onPermissionResult(AutoDeleteFragment fragment, int requestCode, int[] results) {
		// Results for any other request code are ignored.
		if (requestCode == 2) {
			if (PermissionUtils.verifyPermissions(results)) {
				fragment.addNumber();
			} else {
				fragment.showPermissionDenied();
			}
		}
	}
}
