/*
 * Shows the contact details and call history for a single phone number. The number arrives as an
 * intent extra, and onCreate uses it to look up the contact and to load that number's call logs
 * from DBManager into a list adapter. The loaded list is kept in a field and reused by the stats
 * dialog and the Excel export. Taps on the number, name, photo or list rows dial the number or
 * open the contact editor, and each action sends an analytics event. onStart and onStop bracket
 * the EasyTracker activity session.
 */
package com.pa.calllog.tracker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.components.ContactsEntity;
import com.pa.calllog.tracker.custom.CallLogAdapter;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.dialog.ContactStatsDialog;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.util.AnalyticsUtil;
import com.pa.calllog.tracker.util.Utils;

import java.util.List;

public class ContactsDetailsActivity extends ActionBarActivity {
	private ActionBar _actionBar;

	private ContactsEntity _contact;
	private CallLogAdapter _logAdapter;
	private ListView _listCallLogs;
	private TextView _txtContactName, _txtPhoneNumber,_txtPhoneNumberType;
	private ImageView _imgContact;
	private String _phoneNumber;
	private ImageButton _imgBtnStats;
	/**
	 * Loaded once in onCreate and never reloaded, so the adapter, stats dialog and export all see
	 * the logs as they were when the screen opened.
	 */
	private List<CallLogEntity> listLogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_details);
		_actionBar = getSupportActionBar();
		_actionBar.setDisplayHomeAsUpEnabled(true);

		// Every dial and every contact lookup on this screen uses this number.
		_phoneNumber = getIntent().getStringExtra("phone_number");
		_contact = Utils.lookupContactDetails(getApplicationContext(), _phoneNumber);
		
		_listCallLogs = (ListView) findViewById(R.id.lstCallLogsContact);
		_txtContactName = (TextView) findViewById(R.id.txtContactNameDetails);
		_txtPhoneNumber = (TextView) findViewById(R.id.txtContactNumberDetails);
		_imgContact = (ImageView) findViewById(R.id.imgContactPic);
		_txtPhoneNumberType = (TextView) findViewById(R.id.txtContactNumberType);

		// The list is fetched before the adapter is built, so it fills the adapter directly.
		listLogs = DBManager.getInstance(getApplicationContext()).getCallListbyNumber(_phoneNumber);
		_logAdapter = new CallLogAdapter(this, listLogs);
		_listCallLogs.setAdapter(_logAdapter);

		_txtContactName.setOnClickListener(clickListener);
		_txtPhoneNumber.setOnClickListener(clickListener);
		_imgContact.setOnClickListener(clickListener);
		
		// The header shows the looked-up contact's values rather than the raw extra.
		_txtContactName.setText(_contact.getName());
		_txtPhoneNumber.setText(_contact.getNumber());
		_txtPhoneNumberType.setText(_contact.getNumberType());
		
		Bitmap contactPhoto = _contact.getImageURI();
		// With no photo, the image view keeps whatever the layout set.
		if(contactPhoto != null) _imgContact.setImageBitmap(contactPhoto);
		
		_imgBtnStats = (ImageButton) findViewById(R.id.imgBtnContactStats);
		_imgBtnStats.setOnClickListener(clickListener);
		
		_listCallLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// Every row dials the screen's own number; position and id are ignored, so the row
				// tapped makes no difference.
				Utils.dialContact(getApplicationContext(), _phoneNumber);
				AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Dial Contact",
						 														 "Call Log List", "Contact Details", 1L);
			}
			
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees each visible period of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * As a field initializer this runs when the activity is constructed, before onCreate, so the
	 * listener already exists when onCreate registers it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The action is chosen by comparing the clicked view's identity with the stored view
			// fields.
			if(v == _txtPhoneNumber) {
				Utils.dialContact(getApplicationContext(), _phoneNumber);
				AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Dial Contact",
																			 "Contact Details", "Contact Details", 1L);
			} else if(v == _txtContactName || v == _imgContact) {
				// Looked up again on each tap, so a contact saved after the screen opened is
				// found.
				ContactsEntity contactDetails = Utils.lookupContactDetails(getApplicationContext(), _phoneNumber);
				// A contact ID of 0 takes the insert or edit path instead of opening an existing
				// contact.
				if(contactDetails.getContactID() != 0) {
					Utils.showContactDetails(getApplicationContext(), contactDetails.getContactID());
					AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Show Contact", 
								"Contact Details", "Contact Details", 1L);
				} else {
					Utils.editOrInsertContact(getApplicationContext(), _phoneNumber);
					AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Add Contact", 
								"Contact Details", "Contact Details", 1L);
				}
			} else if(v == _imgBtnStats) {
				ContactStatsDialog dialogStats = new ContactStatsDialog();
				// The dialog gets the same list the screen shows, so its stats cover the same
				// calls.
				dialogStats.setContactsLogDetails(listLogs);
				dialogStats.show(getSupportFragmentManager(), null);
			}
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_contact_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this activity instead of building a parent navigation.
		if(item.getItemId() == android.R.id.home) {
			finish();
		} else if(item.getItemId() == R.id.action_export) {
			new ExcelExporter().exportReport(this, listLogs);
			AnalyticsUtil.getInstance(getApplicationContext()).sendEvent("Excel Export",
																		 "Contact Details", "Contact Details", 1L);
		} else {
			// Items not handled here go to the superclass; the handled ones fall through to return
			// true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
