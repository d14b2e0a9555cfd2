/*
 * An activity screen composes a call log entry for a chosen number, with a call type, start time
 * and duration, then inserts it through SyncManager. Typing two or more characters in the contact
 * field queries the phone contacts filter, and the results fill a dropdown list. Picking a row
 * writes "name--type [number]" into the field, and generateFakeCall later takes the number out of
 * the brackets. The watcher and the list click listener share lookupCursor by row position. If the
 * screen is opened with a "phone_number" extra, it closes itself after a successful add.
 */
package com.pa.calllog.tracker;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.components.CallLogEntity.CALLTYPE;
import com.pa.calllog.tracker.components.ContactsEntity;
import com.pa.calllog.tracker.dialog.DateSelectorPopupDialog;
import com.pa.calllog.tracker.dialog.IntervalSelectorPopupDialog;
import com.pa.calllog.tracker.sync.SyncManager;
import com.pa.calllog.tracker.util.DialogUtils;
import com.pa.calllog.tracker.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddFakeCallActivity extends ActionBarActivity{

	
	/**
	 * Set by a list pick or the intent extra, but the text watcher resets it to "" on every edit,
	 * so it may also hold the display form "name--type [number]".
	 */
	private String number;
	private String name;
	private EditText editContactNumber;
	private ListView listFilterContacts;

	private Button btnCallTime;
	private Button btnCallDuration;
	private Button btnIncomingCall;
	private Button btnOutgoingCall;
	private Button btnMissedCall;
	private Button btnAddFakeCall;
	private ImageButton btnClearContact;

	/**
	 * Defaults shown on open: an incoming call of 30 seconds starting now, matching the "00:30"
	 * label set in onCreate.
	 */
	private CALLTYPE selCallType = CALLTYPE.CALL_INCOMING;
	private int selDuration = 30;
	private Date selDate = new Date();

	private DateSelectorPopupDialog dateSelectorDialog;
	private IntervalSelectorPopupDialog intervalSelectorPopup;
	/**
	 * True only when a number arrived via the intent extra; after a successful add, the screen
	 * then goes back instead of staying for another entry.
	 */
	private boolean isCalledWithNumber = false;
	
	private DateFormat dFormat = new SimpleDateFormat("dd MMM yy HH:mm",Locale.ENGLISH);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_fake_call);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.add_fake_title);
		editContactNumber = (EditText) findViewById(R.id.editContact);
		listFilterContacts = (ListView) findViewById(R.id.listSearchContacts);
		listFilterContacts.setVisibility(View.GONE);

		listFilterContacts.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parentView,View view, int position,
					long id) {

				listFilterContacts.setVisibility(View.GONE);
				// List positions match cursor rows because the watcher built the adapter list from
				// this same cursor in row order.
				lookupCursor.moveToPosition(position);
				name = lookupCursor.getString(0);
				number = lookupCursor.getString(1);
				// Column 2 is the phone TYPE, passed as a string to get its category label.
				String numberType = Utils.getNumberCategory(lookupCursor.getInt(2)+"");

				// The setText below fires the watcher, which clears name and number, so
				// generateFakeCall recovers the number from the brackets in the field text.
				if(name==null || name.length()==0)
					editContactNumber.setText(number);
				else
				{
					editContactNumber.setText(name + "--" + numberType + " [" + number + "]");
				}

			}


		});

		number = getIntent().getStringExtra("phone_number");

		if(number!=null && number.length()>0){
			ContactsEntity contact = Utils.lookupContactDetails(getApplicationContext(), number);
			if(contact.getName()!=null && contact.getName().length()>0)
				number = contact.getName() + "--" + contact.getNumberType()+ " [" + number + "]";
			editContactNumber.setText(number);
			isCalledWithNumber = true;
		}
		editContactNumber.addTextChangedListener(contactsWatcher);
	
	
		btnAddFakeCall = (Button) findViewById(R.id.btnAddFakeCalllog);
		btnAddFakeCall.setOnClickListener(clickListener);
		
		btnCallTime = (Button) findViewById(R.id.txtFakeCallDate);
		btnCallTime.setOnClickListener(clickListener);
		
		btnCallDuration = (Button) findViewById(R.id.txtFakeCallDuration);
		btnCallDuration.setOnClickListener(clickListener);
	
		btnIncomingCall = (Button) findViewById(R.id.btnIncomingFake);
		btnIncomingCall.setOnClickListener(clickListener);
		btnOutgoingCall = (Button) findViewById(R.id.btnOutgoingFake);
		btnOutgoingCall.setOnClickListener(clickListener);
		
		btnMissedCall = (Button) findViewById(R.id.btnMissedFake);
		btnMissedCall.setOnClickListener(clickListener);
		
	
		btnClearContact =(ImageButton) findViewById(R.id.btnClearContact);
		btnClearContact.setOnClickListener(clickListener);
		
		btnCallTime.setText(dFormat.format(selDate));
		// Highlights the incoming button and enables the duration button, matching the selCallType
		// default.
		setSelectedCallType(btnIncomingCall);
		btnCallDuration.setText("00:30");
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==android.R.id.home){
			onBackPressed();
		}	
		
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * Set Selected Call Type
	 */
private void setSelectedCallType(Button btnCall){
	// Re-enabled on every call so that switching away from missed restores the duration button.
	btnCallDuration.setEnabled(true);
	btnCallDuration.setTextColor(getResources().getColor(R.color.blue_bg_jb));
	
	if(btnCall==btnIncomingCall)
		selCallType = CALLTYPE.CALL_INCOMING;
	else if(btnCall==btnOutgoingCall)
		selCallType = CALLTYPE.CALL_OUTGOING;
	else if(btnCall==btnMissedCall){
		selCallType = CALLTYPE.CALL_MISSED;
		// A missed call takes no user duration; generateFakeCall stores 58 seconds for it instead.
		btnCallDuration.setEnabled(false);
		btnCallDuration.setTextColor(Color.LTGRAY);
	}
	
	// All three buttons are reset before the chosen one is highlighted, so exactly one shows as
	// selected.
	btnIncomingCall.setBackgroundResource(R.drawable.btn_gray_blue_selector);
	btnOutgoingCall.setBackgroundResource(R.drawable.btn_gray_blue_selector);
	btnMissedCall.setBackgroundResource(R.drawable.btn_gray_blue_selector);
	
	btnCall.setBackgroundResource(R.drawable.btn_default_focused_holo_dark);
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
		if(lookupCursor!=null)
			lookupCursor.close();
	}
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The final else casts any other clicked view to Button and treats it as one of the
			// three call type buttons.
			if(v==btnAddFakeCall){
				CallLogEntity logEntity = generateFakeCall();
				if(logEntity!=null){
					SyncManager syncM = new SyncManager();
					syncM.insertCallLog(getApplicationContext(), logEntity);
					// The call log is imported again after the insert so the new entry is picked
					// up by the app.
					syncM.importCallLogFromPhone(getApplicationContext());

					if(isCalledWithNumber)
						onBackPressed();
				}
			}else if(v==btnCallTime){
				// A new dialog is created only if none is showing, which prevents stacked dialogs
				// on repeated taps.
				if(dateSelectorDialog==null || !dateSelectorDialog.isShowing()){
				dateSelectorDialog = new DateSelectorPopupDialog(AddFakeCallActivity.this,selDate,
						getString(R.string.call_time)) {
					
					@Override
					protected void onDateSelected(long time) {
						selDate = new Date(time);
						
						btnCallTime.setText(dFormat.format(selDate));
					}
				};
				dateSelectorDialog.show();
				}
			}else if(v==btnCallDuration){
				if(intervalSelectorPopup==null || !intervalSelectorPopup.isShowing()){
					intervalSelectorPopup = new IntervalSelectorPopupDialog(AddFakeCallActivity.this, selDuration,
							getString(R.string.duration)) {
						
						@Override
						protected void onDurationSelected(int time) {
							selDuration = time;
							// Seconds are shown as mm:ss, e.g. 95 gives 95/60=1 and 95%60=35, so
							// the label reads "01:35".
							btnCallDuration.setText(String.format("%02d:%02d", time/60, time%60));
						}
					};
					intervalSelectorPopup.show();
				}
			}else if(v==btnClearContact){
				editContactNumber.setText("");
				
			}else
			{
				setSelectedCallType((Button)v);
			}
		}
	};


	
	/*
	 * Builds a fake call log entry from the selected number, call type,
	 * duration and time. Returns null and shows an alert if the number
	 * is missing or invalid.
	 */
	protected CallLogEntity generateFakeCall(){
		CallLogEntity logEntity = null;
	
		// Falls back on the field text when the user typed a number by hand or when the watcher
		// cleared number after a list pick.
		if(number ==null || number.length()==0)
			number = editContactNumber.getText().toString();
		if(number ==null || number.length()==0){
			DialogUtils.showAlert(AddFakeCallActivity.this, R.string.app_name, R.string.enter_number);
		}
		else {
	
			//Handle the case if autocomplete is selected
			if(number.contains("[") && number.indexOf("]")>number.indexOf("[")){//Check if the autocomplete is selected
				// Takes the text between the brackets of the display form, e.g. "Ann--Mobile
				// [12-34]" gives "12-34", and stripSeparators then gives "1234".
				number = number.substring(number.indexOf("[")+1, number.indexOf("]"));
				number = PhoneNumberUtils.stripSeparators(number);
			}
			//Check if Number is valid
			if(!PhoneNumberUtils.isGlobalPhoneNumber(number)){
				// A missing or invalid number shows an alert, and the method returns null, so
				// nothing is inserted.
				DialogUtils.showAlert(AddFakeCallActivity.this, R.string.app_name, R.string.enter_number);
			}else{
				ContactsEntity contact = Utils.lookupContactDetails(AddFakeCallActivity.this, number);
				logEntity = new CallLogEntity();
				// The stored number and its type come from the contact lookup result rather than
				// directly from the parsed text.
				logEntity.setNumber(contact.getNumber());
				logEntity.setNumberType(contact.getNumberTypeInt() + "");
				logEntity.setNew(true);
				logEntity.setType(selCallType);
				if(selCallType==CALLTYPE.CALL_MISSED)
					logEntity.setCallDuration(58);
				else
					logEntity.setCallDuration(selDuration);
				logEntity.setCallStartTime(selDate);
			}
		}
		
		return logEntity;
	}
	/**
	 * Shared by the watcher, which replaces it, the list click listener, which reads it by
	 * position, and onDestroy, which closes it.
	 */
	private Cursor lookupCursor;

	private TextWatcher contactsWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Any edit drops the earlier pick, so a stale number is never used after the text
			// changes.
			number="";
			name="";

			if(s!=null){


				String contact = s.toString();

				boolean isnumber = false;
				// isnumber is true only if the whole text parses as an int, so digit strings
				// longer than the int range give false.
				try{
					Integer.parseInt(contact);
					isnumber=true;
				}catch(Exception e){

				}
				/*
				 * Invoke after 2 characters
				 */
				if(s.length() > 1){
					// The previous cursor is closed before it is replaced, so each keystroke
					// leaves at most one query open.
					if(lookupCursor!=null)
						lookupCursor.close();
					lookupCursor = getContactsResults(contact,isnumber);

					if(lookupCursor!=null && lookupCursor.getCount() >0){
						List<String> contactsList = new ArrayList<String>();


						// A fresh cursor sits before its first row, so moveToNext visits each row
						// once, in the same order as the list positions.
						for ( ;lookupCursor.moveToNext(); ) {

							contactsList.add(lookupCursor.getString(0) + "--" + Utils.getNumberCategory(lookupCursor.getInt(2)+"") 
									+ " [" + lookupCursor.getString(1) + "]");

						}


						BaseAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
								R.layout.simple_list_item,R.id.textField, contactsList);
						listFilterContacts.setAdapter(adapter);
						listFilterContacts.setVisibility(View.VISIBLE);
					}	
					else
						listFilterContacts.setVisibility(View.GONE);
				}

				else{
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
	private Cursor getContactsResults(String filter, boolean isNumber){

		// Uri.encode escapes the typed filter so spaces or symbols in it can't break the filter
		// URI path.
		Uri searchUri =  Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(filter));
		
		// The column order name, number, type is what the getString(0), getString(1) and getInt(2)
		// calls in both listeners depend on; rows are sorted by display name.
		return getContentResolver().query(searchUri,new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER ,ContactsContract.CommonDataKinds.Phone.TYPE
		}, null , null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

	}

}
