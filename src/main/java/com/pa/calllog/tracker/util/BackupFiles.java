/*
 * Finds the backup folder on external storage and lists the backup files in it.
 */
package com.pa.calllog.tracker.util;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 * Backups are .acl files in the backup folder, beside the Excel exports' acl/export/.
 */
public final class BackupFiles {

    public static final String EXTENSION = ".acl";

    private BackupFiles() {
    }

    public static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), "acl/backup/");
    }

    public static File[] listBackups() {
        // listFiles returns null, not an empty array, when the folder is missing or can't be read.
        return getBackupDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(EXTENSION);
            }
        });
    }
}
