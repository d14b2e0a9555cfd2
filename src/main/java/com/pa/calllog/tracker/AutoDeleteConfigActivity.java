/*
 * Keeps a stored list of phone numbers whose calls are to be hidden, and lets the user add or
 * remove entries. Typing two or more characters queries the contacts provider's phone filter and
 * shows the matches. Tapping a match fills the field as "Name[number]" and sets the shared name
 * and number fields. The add button validates the number and stores it through DBManager, then
 * reloads the list. Each row shows the looked-up contact name and a delete icon that removes that
 * number.
 */
package com.pa.calllog.tracker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.util.DialogUtils;
import com.pa.calllog.tracker.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoDeleteConfigActivity extends ActionBarActivity {

	private ImageButton btnAddContact;
	private EditText editContactNumber;
	private List<String> listAutoDeleteContacts;
	private BaseAdapter listAdapter;
	private DBManager dbM;
	private String number;
	private String name = "";
	private ListView listViewAutoDelete;
	private ListView listFilterContacts;
	private int hide_type;
	private int type;
	/**
	 * Holds the latest contacts query. Suggestion positions match its rows, so the click handler
	 * reads the same row. It is closed before each new query and in onDestroy.
	 */
	private Cursor lookupCursor;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnAddContact) {
				// loadValues reads the typed text only when no suggestion has set number since the
				// last edit.
				loadValues();
				if (number == null || number.length() == 0) {
					DialogUtils.showAlert(AutoDeleteConfigActivity.this,
							R.string.app_name, R.string.enter_number);
					return;
				}
				// Entries of the form "Name[number]" keep only the number
				if (number.contains("[") && number.indexOf("]") > number.indexOf("[")) {
					number = number.substring(number.indexOf("[") + 1,
							number.indexOf("]"));
					// Brackets are cut out and separators stripped, so "Ann[555-1234]" becomes
					// "5551234" before validation.
					number = PhoneNumberUtils.stripSeparators(number);
				}
				if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
					DialogUtils.showAlert(AutoDeleteConfigActivity.this,
							R.string.app_name, R.string.enter_number);
				} else {
					String status = dbM.addAutoDeleteNumber(number, type, name,
							hide_type);
					// A null status means the number was stored; any other value is a message
					// shown to the user.
					if (status == null) {
						reloadContactsList();
						editContactNumber.setText("");
						// Cleared so that the next add reads the field again.
						number = "";
						name = "";
					} else {
						DialogUtils.showAlert(
								AutoDeleteConfigActivity.this,
								getString(R.string.app_name),
								status);
					}
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_delete_config);
		getSupportActionBar().setTitle(R.string.hide_call_log);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		btnAddContact = (ImageButton) findViewById(R.id.btnAddContact);
		editContactNumber = (EditText) findViewById(R.id.editContact);
		listViewAutoDelete = (ListView) findViewById(R.id.lstAutoDeleteContacts);
		dbM = DBManager.getInstance(this);
		listAutoDeleteContacts = dbM.getAutoDeleteNumbers();
		btnAddContact.setOnClickListener(clickListener);
		listAdapter = new DeleteContactsAdapter();
		listViewAutoDelete.setAdapter(listAdapter);
		editContactNumber.addTextChangedListener(contactsWatcher);
		listFilterContacts = (ListView) findViewById(R.id.listSearchContacts);
		listFilterContacts.setVisibility(View.GONE);
		listFilterContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				listFilterContacts.setVisibility(View.GONE);
				// The cursor row at the tapped position gives column 0 as the name and column 1 as
				// the number, in the query's projection order.
				lookupCursor.moveToPosition(position);
				name = lookupCursor.getString(0);
				number = lookupCursor.getString(1);
				// The watcher is detached while the text is set; otherwise its onTextChanged would
				// clear the name and number just read.
				editContactNumber.removeTextChangedListener(contactsWatcher);
				if (name == null || name.length() == 0) {
					editContactNumber.setText(number);
				} else {
					editContactNumber.setText(name + "[" + number + "]");
				}
				editContactNumber.addTextChangedListener(contactsWatcher);
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
		if (lookupCursor != null)
			lookupCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void loadValues() {
		if (number == null || number.length() == 0) {
			number = editContactNumber.getText().toString();
		}
	}

	private class DeleteContactsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DeleteContactsAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return listAutoDeleteContacts == null ? 0
					: listAutoDeleteContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return listAutoDeleteContacts == null ? null
					: listAutoDeleteContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.row_auto_delete_list,
						null);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.txtContactName);
			TextView txtNumber = (TextView) convertView
					.findViewById(R.id.txtContactNumber);
			// Kept final so that the row's delete listener removes this row's number.
			final String _selnumber = listAutoDeleteContacts.get(position);
			txtNumber.setText(_selnumber);
			// Falls back to showing the number when no contact name is found.
			final String name = Utils
					.lookupContactName(getApplicationContext(),
							_selnumber);
			if (name != null)
				txtName.setText(name);
			else
				txtName.setText(_selnumber);
			convertView.findViewById(R.id.imgDelete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteContact(_selnumber);
						}
					});
			return convertView;
		}
	}

	private void deleteContact(String number) {
		dbM.removeAutoDeleteNumber(number);
		reloadContactsList();
	}

	/**
	 * A fresh list is fetched and notifyDataSetChanged redraws the rows from it.
	 */
	private void reloadContactsList() {
		listAutoDeleteContacts = dbM.getAutoDeleteNumbers();
		listAdapter.notifyDataSetChanged();
	}

	private TextWatcher contactsWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit clears the picked contact, so a suggestion only counts until the text is
			// changed.
			name = "";
			number = "";
			if (s != null) {
				String contact = s.toString();
				boolean isnumber = false;
				try {
					Integer.parseInt(contact);
					isnumber = true;
				} catch (Exception e) {
				}
				// Queries run only for two or more characters; "a" alone hides the suggestions.
				if (s.length() > 1) {
					if (lookupCursor != null)
						lookupCursor.close();
					lookupCursor = getContactsResults(contact, isnumber);
					if (lookupCursor != null && lookupCursor.getCount() > 0) {
						List<String> contactsList = new ArrayList<String>();
						// This loop leaves the cursor past its end, which is fine since the click
						// handler moves it back with moveToPosition.
						while (lookupCursor.moveToNext()) {
							contactsList.add(lookupCursor.getString(0) + " ["
									+ lookupCursor.getString(1) + "]");
						}
						BaseAdapter adapter = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.simple_list_item, R.id.textField,
								contactsList);
						listFilterContacts.setAdapter(adapter);
						listFilterContacts.setVisibility(View.VISIBLE);
					} else {
						listFilterContacts.setVisibility(View.GONE);
					}
				} else {
					listFilterContacts.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The filter text is URL-encoded into the phone filter URI path, and the provider does the
	 * matching. Results come back sorted by display name, with the name first and the number
	 * second.
	 */
	private Cursor getContactsResults(String filter, boolean isNumber) {
		Uri searchUri = Uri
				.withAppendedPath(
						ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
						Uri.encode(filter));
		return getContentResolver().query(
				searchUri,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	}
}
