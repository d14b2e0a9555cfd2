/*
 * Screen that lists backup files and lets the user create a backup, restore from one or delete
 * one. The backup button runs BackupTask, which exports on a worker thread through SyncManager and
 * then rebinds the list. Tapping a row asks for confirmation and then passes that file's name to
 * RestoreTask. A row's delete icon asks for confirmation, deletes the file and rebinds.
 * listBackupDetails is shared by bindList, the adapter and every click handler, all of which index
 * into it by list position, so it must be rebound after any change to the set of files.
 */
package com.pa.calllog.tracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pa.calllog.tracker.sync.SyncManager;
import com.pa.calllog.tracker.util.AnalyticsUtil;
import com.pa.calllog.tracker.util.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupRestoreActivity extends ActionBarActivity {
	private ActionBar _actionBar;
	private Button btnBackUp;
	private ListView listViewBackUps;
	/**
	 * Snapshot taken by bindList; it may be null or empty when no backups exist, and bindList then
	 * hides the list.
	 */
	private File[] listBackupDetails;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BackupRestoreActivity.this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.restore_confirm);
			dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the bare file name is passed on, taken from the array as it stands when
					// the user confirms.
					restoreLogs(listBackupDetails[position].getName());
					AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Restore",
																				 "Restore", "Backup", 1L);
				}
			});
			dialog.setNegativeButton(R.string.no, null);
			dialog.show();
			
		}
		
	};
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == btnBackUp) {
				// A fresh task is created per click because an AsyncTask instance can be executed
				// only once.
				new BackupTask().execute();
				AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Backup",
																			 "Backup", "Backup", 1L);
			} 
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_restore);
		_actionBar = getSupportActionBar();
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setTitle(R.string.menu_backup_restore);
		
		btnBackUp = (Button) findViewById(R.id.btnBackUp);
		btnBackUp.setOnClickListener(btnClickListener);
		listViewBackUps = (ListView) findViewById(R.id.listBackups);
		listViewBackUps.setOnItemClickListener(itemClickListener);
		// Must run after listViewBackUps is assigned, since bindList sets its adapter and
		// visibility.
		bindList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void restoreLogs(String fileName) {
		new RestoreTask().execute(fileName);
	}

	private void bindList() {
		listBackupDetails = getBackUpFiles();
		if(listBackupDetails != null && listBackupDetails.length > 0) {
			listViewBackUps.setAdapter(new FilesListAdapter(this));
			listViewBackUps.setVisibility(View.VISIBLE);
		} else {
			// On an empty result any previous adapter stays attached and the list is only hidden.
			listViewBackUps.setVisibility(View.GONE);
		}
	}
	
	private File[] getBackUpFiles() {
		return FileUtils.getBackUpFiles();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private class FilesListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public FilesListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listBackupDetails.length;
		}

		@Override
		public Object getItem(int position) {
			return listBackupDetails[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every text and listener below is set again on each call
				// rather than only on inflation.
				convertView = inflater.inflate(R.layout.backup_item_row, null);
			}
			String fileName = listBackupDetails[position].getName();
			// Drops the last four characters of the name, so "log.xml" is shown as "log".
			fileName = fileName.substring(0, fileName.length() - 4);
			// Uses an English locale whatever the device language, showing day, abbreviated month,
			// year and 12-hour time with AM/PM.
			DateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
			String fileDate = df.format(new Date(listBackupDetails[position].lastModified()));
			TextView txtName = (TextView) convertView.findViewById(R.id.txtFileName);
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			txtName.setText(fileName);
			txtDate.setText(fileDate);

			// Replaced on every bind so a recycled row deletes the file at its current position,
			// not a stale one.
			convertView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(BackupRestoreActivity.this);
					dialog.setTitle(R.string.app_name);
					dialog.setMessage(R.string.delete_confirm);
					dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listBackupDetails[position].delete();
							// Rereads the directory so the deleted row disappears and the
							// remaining positions line up with the new array again.
							bindList();
						}
					});
					dialog.setNegativeButton(R.string.no, null);
					dialog.show();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Exports on a worker thread while a modal progress dialog blocks the screen until
	 * onPostExecute.
	 */
	private class BackupTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(BackupRestoreActivity.this);
			progress.setTitle(R.string.app_name);
			progress.setMessage(getString(R.string.please_wait));
			progress.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the dialog while the export is still
			// running.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			new SyncManager().exportToXML(getApplicationContext());
			// Always returns true; onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Rebinds first so the new backup file appears, then closes the dialog.
			bindList();
			if(progress != null) progress.dismiss();
		}
	}
	
	private class RestoreTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(BackupRestoreActivity.this);
			progress.setTitle(R.string.app_name);
			progress.setMessage(getString(R.string.please_wait));
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the file name that restoreLogs passed to execute.
			new SyncManager().restoreCallLogs(getApplicationContext(), params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only the dialog is closed here; the list is not rebound after a restore.
			if(progress != null) progress.dismiss();
		}
	}
}
