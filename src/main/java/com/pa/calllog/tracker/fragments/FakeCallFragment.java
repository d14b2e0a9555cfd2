/*
 * Lets the user compose a call-log entry by hand, choosing a number or contact, a call type, a
 * duration and a start time, and then saves it. The name field drives a live contact search popup.
 * The contact picker, the clear button and the popup selection all write into the shared fields
 * mCallerNumber and isContactSelected before updating the name and number views. Duration and time
 * come from dialogs whose callbacks replace mDuration and mSelDate and refresh their labels. On
 * save, generateFakeCall validates the number field and builds the entity. addFakeCall then writes
 * it through SyncManager, imports the phone log again and loads the entity into VirtualDBManager.
 */
package com.pa.calllog.tracker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.beans.ContactsEntity;
import com.pa.calllog.tracker.components.ContactsFilterListPopup;
import com.pa.calllog.tracker.components.DateTimePickerDialog;
import com.pa.calllog.tracker.components.DurationDialog;
import com.pa.calllog.tracker.db.VirtualDBManager;
import com.pa.calllog.tracker.manager.SyncManager;
import com.pa.calllog.tracker.util.ContactsUtil;
import com.pa.calllog.tracker.util.DialogUtils;
import com.pa.calllog.tracker.util.Utils;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FakeCallFragment extends Fragment {
	
	/**
	 * Argument key for the optional starting number passed to newInstance.
	 */
	private static final String ARG_PARAM1 = "call_number";
	/**
	 * Request code that ties the contact picker's result back to onActivityResult.
	 */
	private static final int REQ_FETCH_CONTACT = 101;
	private Button mButtonAddFakeCall;
	private RadioGroup mCallTypeRadioGroup;
	private EditText mEditContactName;
	private TextView mTxtContactNumber;
	private ImageView mImageViewContact;
	
	 private TextView mTextCallDuration;
	 private TextView mTextCallTime;
	 private RelativeLayout mLayoutCallDuration;
	 private RelativeLayout mLayoutCallTime;
	 
	 /**
	  * Start time of the entry; defaults to the moment the fragment is created and is replaced by
	  * the date-time dialog.
	  */
	 private Date mSelDate = new Date();
	 /**
	  * Duration in seconds; the default of 30 is shown as "0:30" by formatDuration.
	  */
	 private long mDuration = 30;//In secs
	 
	private ImageButton mImageBtnClear;
	private ImageButton mImageBtnOpenContacts;
	
	/**
	 * The number last chosen or typed; generateFakeCall overwrites it from the number field, so
	 * the field, not this value, is what gets saved.
	 */
	private String mCallerNumber;
	
	/**
	 * Set just before the name field is filled by code, so that the text watcher treats the next
	 * name change as a selection and starts no new contact search.
	 */
	private boolean isContactSelected = false;
	
	/**
	 * The open search popup, or null; it is dismissed and nulled when a selection or an empty
	 * result ends the search.
	 */
	private ContactsFilterListPopup mFilterPopup;
	
    public static FakeCallFragment newInstance(String callerNumber) {
        FakeCallFragment fragment = new FakeCallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, callerNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    public FakeCallFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {      
    	super.onCreate(savedInstanceState);
        // The fragment can be created without arguments, in which case no number is preset.
        if (getArguments() != null) {
        	mCallerNumber = getArguments().getString(ARG_PARAM1);
        }
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fake_call, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_fake_call_title);
        
        mCallTypeRadioGroup = (RadioGroup)view.findViewById(R.id.radioGroupCallTypeFakeCall);
        
        mEditContactName = (EditText)view.findViewById(R.id.editCallerNameFake);
        
        mTxtContactNumber = (EditText)view.findViewById(R.id.txtCallerNumberFake);
        
        mButtonAddFakeCall = (Button)view.findViewById(R.id.btnAddFakeCall);
        mButtonAddFakeCall.setOnClickListener(clickListener);
        
        mImageViewContact = (ImageView)view.findViewById(R.id.imgContactFakeCall);
        
        mImageBtnClear = (ImageButton)view.findViewById(R.id.imgBtnClear);
        mImageBtnClear.setOnClickListener(clickListener);
        
        mImageBtnOpenContacts = (ImageButton)view.findViewById(R.id.imgBtnContacts);
        mImageBtnOpenContacts.setOnClickListener(clickListener);
        
        mTextCallDuration = (TextView)view.findViewById(R.id.txtCallDurationFake);
        mTextCallTime = (TextView)view.findViewById(R.id.txtCallTimeFake);        
        mLayoutCallDuration = (RelativeLayout)view.findViewById(R.id.relDurationFake);
        mLayoutCallDuration.setOnClickListener(clickListener);
        mLayoutCallTime = (RelativeLayout)view.findViewById(R.id.relCallTimeFake);
        mLayoutCallTime.setOnClickListener(clickListener);
        
        // A number passed in is shown right away, together with the matching contact's name and
        // photo when one exists.
        if(!TextUtils.isEmpty(mCallerNumber)) {
        	populateContactInfo();
        } 
        
        // Labels start from the default values: the creation time as start time and 0:30 as
        // duration.
        mTextCallTime.setText(formatDate());
        mTextCallDuration.setText(formatDuration());
        
        // The watcher is attached only after populateContactInfo has run above, so filling the
        // name from a passed-in number starts no search.
        mEditContactName.addTextChangedListener(mContactsNameWatcher);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (requestCode == REQ_FETCH_CONTACT && resultCode == Activity.RESULT_OK) {
		    Uri contentUri = data.getData();
		    // querying contact data store
		    String contactId = contentUri.getLastPathSegment();		    
    		Cursor pCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    				null, 
    				ContactsContract.CommonDataKinds.Phone._ID + "=?", 
    				new String[]{contactId}, 
    				null); 
    		Boolean hasNumber = pCur.moveToFirst();
    		int colIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
    		String number = "";
            String name = "";
    		// With no matching row, the number and name stay empty strings and both fields are
    		// cleared.
    		if(hasNumber) {
	            number = pCur.getString(colIndex).trim();
	            
	            name = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        }
    		if(pCur != null)
    			pCur.close();
    		mCallerNumber = number;
    		// Set before setText on the name, so the watcher skips the search this change would
    		// otherwise start.
    		isContactSelected = true;
    		mEditContactName.setText(name);
    		mTxtContactNumber.setText(number);
		}
	}
     
    private TextWatcher mContactsNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence src, int start, int before, int count) {
			
			// A change caused by a selection only closes the popup and clears the flag; the flag
			// covers exactly one change.
			if(isContactSelected) {
				if(mFilterPopup != null && mFilterPopup.isShowing()) {
					mFilterPopup.dismiss();
					mFilterPopup = null;
				}
				
				isContactSelected = false;
				return;
			}
			
			// An empty name, for example after the clear button, starts no search.
			if(src != null && !TextUtils.isEmpty(src)) {
				List<ContactsEntity> contactList = ContactsUtil.getContactsResults(getActivity(), src.toString(), false);
				if(contactList != null && contactList.size() > 0) {
					// An open popup gets the new results in place; otherwise a new popup is
					// anchored under the name field.
					if(mFilterPopup != null &&mFilterPopup.isShowing()) {										
							mFilterPopup.setResults(contactList);
					} else {
						mFilterPopup = new ContactsFilterListPopup(getActivity(), contactList) {
							
							@Override
							public void onContactSelected(String contactName, String contactNumber) {								
								// Choosing a contact sets the number and the flag first, so the
								// name set inside populateContactInfo closes this popup instead of
								// searching again.
								mCallerNumber = contactNumber;
								isContactSelected = true;
								populateContactInfo();								
							}
						};					
						mFilterPopup.setAnchorView(mEditContactName);
						mFilterPopup.showList();
					}
				} else {
					if(mFilterPopup != null && mFilterPopup.isShowing()) {
						mFilterPopup.dismiss();
						mFilterPopup = null;
					}
					// When no contact matches, the typed text is copied into the number field, so
					// a number can be typed straight into the name field.
					mTxtContactNumber.setText(src);
				}
			}
			mEditContactName.requestFocus();			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Views are told apart by identity, since this one listener serves all five clickable
			// views.
			if(v == mButtonAddFakeCall) {
				addFakeCall();
			} else if(v == mImageBtnClear) {
				mEditContactName.setText("");
				mTxtContactNumber.setText("");
				mCallerNumber = "";			
			} else if(v == mImageBtnOpenContacts) {
				fetchFromContacts();
			} else if(v == mLayoutCallDuration) {
				showDurationPicker("Select Duration",mDuration);
			} else if(v == mLayoutCallTime) {
				showDateTimePicker(getString(R.string.select_fake_call_time), mSelDate.getTime());
			}
		}
	};
    
	private void populateContactInfo() {
		// Does nothing for an empty number; on a lookup miss the number is still shown but the
		// name field and photo are left unchanged.
		if(!TextUtils.isEmpty(mCallerNumber)) {
			mTxtContactNumber.setText(mCallerNumber);
			ContactsEntity contact = Utils.lookupContactDetails(getActivity(), mCallerNumber);
			if(contact != null) {
				mEditContactName.setText(contact.getName());
				Uri uri = contact.getImageURI();
				if(uri != null) {
					try {						
						// The contact photo is read as a stream and set as the image view's
						// background; setBackground exists only from Jelly Bean, so older versions
						// use setBackgroundDrawable.
						InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), uri);
                        if (is != null) {
                             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                 mImageViewContact.setBackgroundDrawable(Drawable.createFromStream(is, uri.toString()));
                             } else {
                            	 mImageViewContact.setBackground(Drawable.createFromStream(is, uri.toString()));
                             }
                             is.close();
                        }
					} catch(Exception e) {
						// Any failure while loading the photo is only logged, leaving the image as
						// it was.
						e.printStackTrace();
					}
				}				
			}
		}
	}
	
	private void addFakeCall() {
		CallLogEntity fakeCall = generateFakeCall();
		// generateFakeCall returns null after it has already shown the reason, so nothing is saved
		// and no success alert appears.
		if(fakeCall != null) {
			// The entry is inserted through SyncManager, the phone log is imported again, and then
			// the single new entry is loaded into VirtualDBManager; the success alert comes after
			// all three.
			SyncManager syncM = new SyncManager();
			syncM.insertCallLog(getActivity(), fakeCall);
			syncM.importCallLogFromPhone(getActivity());
			List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
			callList.add(fakeCall);
			VirtualDBManager.getInstance(getActivity()).loadData(callList, false);
			
			DialogUtils.showSimpleAlert(getActivity(), R.string.fake_success);
		}
		
		// The analytics event is sent on every press, valid input or not, and any error from the
		// tracker is swallowed so it cannot affect the save.
		try {			
			Tracker t = CHMApp.getApp().getTracker();
			t.send(new HitBuilders.EventBuilder().setAction("FakeCall")
					.setCategory("Add Fake call")
					.setLabel("")
					.setValue(1).build());
		} catch(Exception e) {			
		}
	
	}
	
	protected CallLogEntity generateFakeCall() {
		CallLogEntity callLog = null;	

		CallLogEntity.CALLTYPE callType = getCallTypeSelection(mCallTypeRadioGroup.getCheckedRadioButtonId());
		
		// The number field is the source of the saved number: e.g. "(555) 123-4567" becomes
		// "5551234567" after stripSeparators, which must then pass isGlobalPhoneNumber.
		mCallerNumber = mTxtContactNumber.getText().toString();
		
		if(mCallerNumber != null && mCallerNumber.length() != 0) {
			mCallerNumber =  PhoneNumberUtils.stripSeparators(mCallerNumber);
			if(PhoneNumberUtils.isGlobalPhoneNumber(mCallerNumber)) {
				ContactsEntity contact = Utils.lookupContactDetails(getActivity(), mCallerNumber);
				callLog = new CallLogEntity();
				// A known contact supplies its own stored number and number type; an unknown
				// number is saved as typed and without a number type.
				if(contact != null) {
					callLog.setNumber(contact.getNumber());
					callLog.setNumberType(""+contact.getNumberTypeInt());
				} else {
					callLog.setNumber(mCallerNumber);
				}
		        
		        callLog.setNew(true);
		        callLog.setType(callType);
		        // Missed calls always get a duration of 58 seconds; the picked duration applies
		        // only to the other types.
		        if(callType == CallLogEntity.CALLTYPE.CALL_MISSED) {
		        	callLog.setCallDuration(58);
		        } else {
		        	callLog.setCallDuration(mDuration);
		        }
		        callLog.setCallStartTime(mSelDate);
		        
			} else {
	        	DialogUtils.showAlert(getActivity(), R.string.app_name, R.string.invalid_number);
	        }
		} else {
			// Empty and invalid input each show an alert and leave callLog null, which is the
			// result addFakeCall tests for.
			DialogUtils.showAlert(getActivity(), R.string.app_name, R.string.enter_number);
		}
		
		return callLog;
	}
	
	/**
	 * Maps the checked radio button to a call type; no checked button (-1) or any other ID gives
	 * ALL.
	 */
	private CallLogEntity.CALLTYPE getCallTypeSelection(int id) {
    	if(id == R.id.radioOutgoing) {
    		return CallLogEntity.CALLTYPE.CALL_OUTGOING;
    	} else if(id == R.id.radioIncoming) {
    		return CallLogEntity.CALLTYPE.CALL_INCOMING;
    	} else if(id == R.id.radioMissed) {
    		return CallLogEntity.CALLTYPE.CALL_MISSED;
    	}
    	
    	return CallLogEntity.CALLTYPE.ALL;
    }
	
	private void fetchFromContacts() {
		
		// Picking from the phone table returns a phone row rather than a whole contact, which the
		// _ID query in onActivityResult relies on.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, REQ_FETCH_CONTACT);
	}
	
	 private void showDateTimePicker(String title, long curTime) {

	        // The dialog opens on the current start time in milliseconds; its listener replaces
	        // mSelDate and refreshes the time label.
	        DateTimePickerDialog dateTimePicker = DateTimePickerDialog.newInstance(title, curTime);
	        dateTimePicker.setSelectionListener(new DateTimePickerDialog.DateTimeListener() {

	            @Override
	            public void onDateTimeSelected(Date selDate) {
	                mSelDate = selDate;
	                
	                mTextCallTime.setText(formatDate());
	            }
	        });
	        dateTimePicker.show(getFragmentManager(), "datePicker");
	    }
		
		private void showDurationPicker(String title, long duration) {
			// Opens on the current duration; the chosen value, in seconds, replaces mDuration and
			// updates the label.
			DurationDialog dialog = DurationDialog.getInstance(title, duration);
			dialog.setDurationListener(new DurationDialog.DurationListener() {
				
				@Override
				public void onDurationSelected(long duration) {
					mDuration = duration;
					mTextCallDuration.setText(formatDuration());
				}
			});
			dialog.show(getFragmentManager(), "durationPicker");
		    
			
		}
		
		private String formatDuration() {		
			// Splits seconds into minutes and zero-padded seconds, e.g. 125 gives "2:05" and 30
			// gives "0:30".
			return String.format("%d:%02d", mDuration/60, mDuration%60);
		}
		
		private String formatDate() {
			DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);
	        
			// Falls back to now and stores it, so the saved start time matches the label.
			if(mSelDate == null) {
				mSelDate = new Date();
			}
			return dFormat.format(mSelDate);

		}
}
