/*
 * Lists backup files newest first and lets the user create a backup, delete one or restore a
 * chosen one. The `backupFiles` array is the shared state: loadBackups either refreshes it from
 * BackupFiles.listBackups or reuses its current contents. The row delete buttons and the list item
 * clicks both index into this array by position. Storage permission is checked when the view is
 * created, and the list loads only once it is granted. Backup and restore each run on an AsyncTask
 * that shows a non-cancelable progress dialog and delegates the work to the injected
 * ActivityNavigator. A menu action replaces the list with .acl files found anywhere under external
 * storage.
 */
package com.pa.calllog.tracker.callerprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.BackupFiles;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.Dialogs;
import com.pa.calllog.tracker.util.Permissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class BackupFragment extends BaseFragment {

    private ListView backupList;
    /**
     * The files currently shown, sorted in place by loadBackups. A list position maps directly to
     * an index here.
     */
    private File backupFiles[];

    private Button backupButton;
    @Inject
    ActivityNavigator backupManager;
    /**
     * A scratch list filled by scanForBackups during the SD-card search and then copied into
     * backupFiles.
     */
    private List<File> files;
    @Inject
    EventTracker tracker;
    @Inject
    CHMApp app;

    /**
     * With reload false, it re-sorts and shows whatever backupFiles already holds; this is how
     * SD-card search results are displayed. A null or empty array hides the list.
     */
    private void loadBackups(boolean reload) {
        if (reload) {
            backupFiles = BackupFiles.listBackups();
        }
        if (backupFiles != null && backupFiles.length > 0) {
            Arrays.sort(backupFiles, new FileDateComparator());
            backupList.setAdapter(new BackupListAdapter(getActivity(), backupFiles));
            backupList.setVisibility(View.VISIBLE);
        } else {
            backupList.setVisibility(View.GONE);
        }
    }

    // Newest files first
    private class FileDateComparator implements Comparator {

        /**
         * For files modified at 2000 ms and 1000 ms, this returns -1, so the newer file sorts
         * first. Comparing explicitly avoids casting a long difference to int, which could
         * overflow.
         */
        public int compareByModified(File file, File file1) {
            if (file.lastModified() > file1.lastModified()) {
                return -1;
            }
            if (file.lastModified() == file1.lastModified()) {
                return 0;
            }
            return 1;
        }

        /**
         * The raw Comparator receives Objects, so each element is cast to File before comparing.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }
    }

    private class BackupListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private File[] files;

        public BackupListAdapter(Context baseContext, File[] backupFiles) {
            inflater = LayoutInflater.from(baseContext);
            // Keeps the array it is given, which is the same sorted backupFiles reference, so
            // adapter positions match the fragment's indexes.
            files = backupFiles;
        }

        public int getCount() {
            return files.length;
        }

        public Object getItem(int position) {
            return files[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView == null) {
                v = inflater.inflate(R.layout.backup_list_item_row, null);
            } else {
                v = convertView;
            }

            // Drops the last four characters as the extension, so "calls_backup.acl" is shown as
            // "calls_backup".
            String backupFileName = files[position].getName().substring(0,
                    files[position].getName().length() - 4);
            // The modified time is formatted in the English locale, with day, short month, year
            // and a 12-hour clock with AM/PM.
            String stringDate = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH)
                    .format(new Date(files[position].lastModified()));
            ((TextView) v.findViewById(R.id.txtBackupFilename)).setText(backupFileName);
            ((TextView) v.findViewById(R.id.txtBackupDate)).setText(stringDate);
            View btn = v.findViewById(R.id.imgDeleteBackup);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.delete_confirm);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // After the confirmed delete, the list is reloaded from
                            // BackupFiles.listBackups. A list showing SD-card search results
                            // therefore returns to the standard backup list.
                            files[position].delete();
                            loadBackups(true);
                            tracker.logEvent("backup_history", "Delete Backup", "BackupRestore");
                        }
                    });
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();

                }
            });

            return v;
        }

    }

    private void restoreBackup(File file) {
        new RestoreTask().execute(file);
    }

    public static BackupFragment newInstance() {
        return new BackupFragment();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 126 is the storage request code used in onViewCreated. Any other code is handed to
        // ExportPermissionHelper.
        if (requestCode == 126) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBackups(true);
            } else {
                backupButton.setEnabled(false);
            }
        } else {
            ExportPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_restore, container, false);
    }

    @Override
    public String getTitle() {
        return "Backup Fragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here so that the SD-card search can clear and fill it at any time after
        // creation.
        files = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backup_restore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CHMApp) getActivity().getApplication()).getAppComponent().inject(this);
        backupButton = view.findViewById(R.id.btnTakeBackup);
        backupList = view.findViewById(R.id.listBackups);
        TextView emptyView = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.empty_view, backupList, false);
        emptyView.setText(R.string.no_backup);
        backupList.setEmptyView(emptyView);
        backupButton.setOnClickListener(backupClickListener);
        backupList.setOnItemClickListener(itemClickListener);

        // Without storage permission, a rationale dialog is shown first when the system asks for
        // one, and the request is made from its confirm action. Otherwise the request is made
        // directly. The list loads here only when permission is already held; otherwise
        // onRequestPermissionsResult loads it.
        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Dialogs.showConfirm(getActivity(), getString(R.string.perm_storage), (dlg, btn) ->
                        requestPermissions(Permissions.STORAGE, 126));
            } else {
                requestPermissions(Permissions.STORAGE, 126);
            }
        } else {
            loadBackups(true);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.backup_restore_title);

    }

    private View.OnClickListener backupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backupButton) {
                new BackupTask().execute();
                tracker.logEvent("backup_history", "Backup History", "BackupRestore");
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.restore_confirm);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The file is read from backupFiles when the user confirms, by the position
                    // that was clicked.
                    restoreBackup(backupFiles[position]);
                    tracker.logEvent("restore_history", "Restore History", "BackupRestore");
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();

        }
    };

    void restoreFile(File file) {
        backupManager.restoreBackup(getActivity(), file);
    }

    private class RestoreTask extends AsyncTask<File, Void, Boolean> {

        private ProgressDialog progressDialog;

        /**
         * On devices with runtime permissions, the restore is routed through
         * ExportPermissionHelper with this fragment and the file; on others, restoreFile is called
         * directly. Either call runs on the background thread, and the result is TRUE in both
         * cases.
         */
        protected Boolean doInBackground(File... backups) {
            if (CallUtils.isRuntimePermissionSupported()) {
                ExportPermissionHelper.requestRestore(BackupFragment.this, backups[0]);
            } else {
                restoreFile(backups[0]);
            }
            return Boolean.TRUE;
        }

        /**
         * Runs on the UI thread. The analytics failure is swallowed, the progress dialog is
         * dismissed and the list is not reloaded.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                app.getAnalyticsTracker().send(new HitBuilders.EventBuilder()
                        .setAction("BackupRestore")
                        .setCategory("Restore")
                        .setLabel("")
                        .setValue(1L)
                        .build());
            } catch (Exception e){ }

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the work starts. It is non-cancelable, so the user
            // cannot dismiss it while the task runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    private class BackupTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;

        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread, and the result is TRUE no matter what takeBackup does.
            backupManager.takeBackup();
            return Boolean.TRUE;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Reloads from disk so the newly written backup appears at the top.
            loadBackups(true);

            try {
                app.getAnalyticsTracker().send(new HitBuilders.EventBuilder()
                        .setAction("BackupRestore")
                        .setCategory("Backup")
                        .setLabel("")
                        .setValue(1L)
                        .build());
            } catch (Exception e){ }

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    // Recursively collects all .acl files below the given directory
    private void scanForBackups(File dir) {
        // listFiles returns null for a directory it cannot read; such entries are skipped.
        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    scanForBackups(file);
                } else {
                    // Only names ending in exactly ".acl" are collected, so the suffix match is
                    // case-sensitive.
                    if (file.getName().endsWith(".acl"))
                        files.add(file);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_search_sdcard) {
            tracker.logEvent("restore_history", "Search from SD Card", "BackupRestore");
            // The list is cleared first, so repeating the search does not add duplicates.
            files.clear();
            File storeDir = Environment.getExternalStorageDirectory();
            if (storeDir == null) {
                Dialogs.showTitledAlert(getActivity(), R.string.backup_restore_title, R.string.sdcard_not_found);
            } else {
                scanForBackups(Environment.getExternalStorageDirectory());
            }
            if (files != null) {
                // backupFiles is replaced by the scan results, which may be empty, and
                // loadBackups(false) shows them without re-reading the standard list.
                backupFiles = new File[files.size()];
                files.toArray(backupFiles);
            }
            loadBackups(false);
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
