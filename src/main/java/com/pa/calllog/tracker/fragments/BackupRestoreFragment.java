/*
 * Lists call-log backup files. The user can create a backup, restore one, delete one, or search
 * external storage for ".acl" files. mListBackupDetails is the shared array behind the list:
 * bindList(true) refills it from FileUtils.getBackUpFiles, while the SD search and row deletes
 * replace it and call bindList(false) to attach a new FilesListAdapter. Backup and restore run
 * SyncManager in AsyncTasks behind a progress dialog that cannot be cancelled. Tapping a row asks
 * for confirmation before restoring the file at that index.
 */
package com.pa.calllog.tracker.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.manager.SyncManager;
import com.pa.calllog.tracker.util.DialogUtils;
import com.pa.calllog.tracker.util.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupRestoreFragment extends Fragment {

    private Button mBtnBackup;
    private ListView mListBackups;

    /**
     * Array currently shown. Row taps and deletes use indexes into it, so it must be replaced
     * whenever the list is rebound.
     */
    private File[] mListBackupDetails;

    /**
     * Collects results of the recursive searchSDCard; it is cleared before each search so earlier
     * results do not build up.
     */
    private List<File> mBackupFilesSD;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBackup) {
                // Each tap starts a new task; the progress dialog cannot be cancelled and blocks
                // further taps while it is shown.
                new BackupTask().execute();
            }

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                final int position, long id) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(R.string.restore_confirm);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    restoreLogs(mListBackupDetails[position]);
                }
            });
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();

        }
    };

    public static BackupRestoreFragment newInstance() {
        return new BackupRestoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Created once here so searchSDCard always has a list to add to.
        mBackupFilesSD = new ArrayList<File>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_restore, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnBackup = (Button) view.findViewById(R.id.btnTakeBackup);
        mListBackups = (ListView) view.findViewById(R.id.listBackups);
        // The empty view is added to the ListView's parent because setEmptyView only toggles the
        // visibility of a view that is already in the layout.
        TextView emptyView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, mListBackups, false);
        emptyView.setText(R.string.no_backup);
        ((ViewGroup) mListBackups.getParent()).addView(emptyView);
        mListBackups.setEmptyView(emptyView);


        mBtnBackup.setOnClickListener(clickListener);
        mListBackups.setOnItemClickListener(itemClickListener);

        // The first load reads from the backup folder; later rebinds can reuse the current array.
        bindList(true);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.backup_restore_title);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backup_restore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_search_sdcard) {
            // The search clears old results, walks the whole external storage tree on the UI
            // thread, and copies the matches into the shown array before rebinding.
            mBackupFilesSD.clear();
            if (Environment.getExternalStorageDirectory() == null) {
                DialogUtils.showAlert(getActivity(), R.string.backup_restore_title, R.string.sdcard_not_found);
            } else {
                searchSDCard(android.os.Environment.getExternalStorageDirectory());
            }

            if (mBackupFilesSD != null) {
                mListBackupDetails = new File[mBackupFilesSD.size()];
                mBackupFilesSD.toArray(mListBackupDetails);
            }

            bindList(false);
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    private class FilesListAdapter extends BaseAdapter {
        private File[] mBackupList;
        LayoutInflater inflater;

        public FilesListAdapter(Context context, File[] backupFiles) {
            inflater = LayoutInflater.from(context);
            mBackupList = backupFiles;
        }

        @Override
        public int getCount() {
            // bindList builds this adapter only with a non-empty array.
            return mBackupList.length;
        }

        @Override
        public Object getItem(int position) {
            return mBackupList[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.backup_list_item_row, null);
            }
            String fileName = mBackupList[position].getName();
            // Drops the last four characters, so "calls.acl" is shown as "calls".
            fileName = fileName.substring(0, fileName.length() - 4);
            // A new formatter is built for each row; it prints day, short month, year and 12-hour
            // time with AM/PM in English.
            DateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

            String fileDate = df.format(new Date(mBackupList[position].lastModified()));
            ((TextView) convertView.findViewById(R.id.txtBackupFilename)).setText(fileName);
            ((TextView) convertView.findViewById(R.id.txtBackupDate)).setText(fileDate);

            convertView.findViewById(R.id.imgDeleteBackup).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.delete_confirm);
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the file on disk, then rebuilds the array without that
                            // index. For example, deleting index 1 of three files leaves files 0
                            // and 2, and bindList(false) shows them or the empty view.
                            mBackupList[position].delete();
                            List<File> remaining = new ArrayList<File>(Arrays.asList(mBackupList));
                            remaining.remove(position);
                            mListBackupDetails = remaining.toArray(new File[remaining.size()]);
                            bindList(false);
                        }
                    });
                    dialog.setNegativeButton(R.string.no, null);
                    dialog.show();

                }
            });

            return convertView;
        }

    }

    private void bindList(boolean loadFromBackupFolder) {
        // true reloads from the backup folder; false shows whatever mListBackupDetails already
        // holds.
        if (loadFromBackupFolder)
            mListBackupDetails = FileUtils.getBackUpFiles();

        if (mListBackupDetails != null && mListBackupDetails.length > 0) {


            mListBackups.setAdapter(new FilesListAdapter(getActivity(), mListBackupDetails));
            mListBackups.setVisibility(View.VISIBLE);
        } else {
            mListBackups.setVisibility(View.GONE);
            // With nothing to show, the list is hidden and the empty view added in onViewCreated
            // is made visible.
            mListBackups.getEmptyView().setVisibility(View.VISIBLE);
        }
    }

    private void restoreLogs(File file) {
        new RestoreTask().execute(file);
    }

    private class BackupTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progress;
        /**
         * The application context is taken when the task object is created on the UI thread, so
         * doInBackground never calls getActivity from the worker thread.
         */
        private Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setTitle(R.string.app_name);
            progress.setMessage(getString(R.string.please_wait));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            // The result is always true and onPostExecute does not read it.
            new SyncManager().exportToXML(context);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Rebinding touches views and getActivity, so it runs only while the fragment is still
            // attached.
            if (isAdded())
                bindList(true);

            try {
                Tracker t = CHMApp.getApp().getTracker();
                t.send(
                        new HitBuilders.EventBuilder().setAction("BackupRestore")
                                .setCategory("Backup").setLabel("").setValue(1)
                                .build());
            } catch (Exception e) {
                // ignore
            }

            // The dialog is dismissed only while attached. If the fragment was detached in the
            // meantime, the dialog is left alone.
            if (progress != null && isAdded()) {
                progress.dismiss();
            }

        }
    }

    /**
     * Same dialog pattern as BackupTask, but the list is not rebound after a restore.
     */
    private class RestoreTask extends AsyncTask<File, Void, Boolean> {
        private ProgressDialog progress;
        private Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setTitle(R.string.app_name);
            progress.setMessage(getString(R.string.please_wait));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }


        @Override
        protected Boolean doInBackground(File... params) {
            // params[0] is the single file passed in by restoreLogs.
            new SyncManager().restoreCallLogs(context, params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                Tracker t = CHMApp.getApp().getTracker();
                t.send(
                        new HitBuilders.EventBuilder().setAction("BackupRestore")
                                .setCategory("Restore").setLabel("").setValue(1)
                                .build());
            } catch (Exception e) {
                // ignore
            }


            if (progress != null && isAdded()) {
                progress.dismiss();
            }
        }
    }

    private void searchSDCard(File directory) {
        // Walks depth-first; listFiles returns null for unreadable directories, which are skipped.
        // The ".acl" match is a case-sensitive suffix test on the file name.
        File[] listFiles = directory.listFiles();
        if (listFiles != null && listFiles.length > 0) {

            // Searching for backup files
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    // Do search for backup files in this directory
                    searchSDCard(file);
                } else {
                    if (file.getName().endsWith(
                            ".acl")) {
                        // File is a backup file
                        mBackupFilesSD.add(file);
                    }
                }
            }
        }
    }

}
