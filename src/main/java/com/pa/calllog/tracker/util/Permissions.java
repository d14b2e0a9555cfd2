/*
 * Permission array for storage requests, holding only WRITE_EXTERNAL_STORAGE.
 */
package com.pa.calllog.tracker.util;

import android.Manifest;

public final class Permissions {

    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permissions() {
    }
}
