/*
 * Lets the user create a call-log entry by hand, or replace an existing one, from a caller name or
 * number, a call type, a duration and a start time. The name field looks up contacts as the user
 * types and offers a suggestion popup, and choosing a contact fills the number. Pressing add hands
 * off to CallLogPermissions, which calls back into saveFakeCall or onWritePermissionDenied.
 * saveFakeCall builds the record from the fragment's fields and writes it. In edit mode it deletes
 * the old record first, then updates the search index.
 */
package com.pa.calllog.tracker.callerprofile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.database.CallLogSearchIndex;
import com.pa.calllog.tracker.calllog.ContactPopup;
import com.pa.calllog.tracker.calllog.DateTimePickerFragment;
import com.pa.calllog.tracker.calllog.DateTimePickerFragment.DateTimeSetListener;
import com.pa.calllog.tracker.calllog.DurationPickerFragment;
import com.pa.calllog.tracker.calllog.DurationPickerFragment.OnDurationSetListener;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.CallLogItem.CallType;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.ContactReader;
import com.pa.calllog.tracker.util.Dialogs;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import permissions.dispatcher.PermissionRequest;
public class FakeCallFragment extends BaseFragment {

    private static final String EXTRA_KEY_NUMBER = "call_number";
    private static final String EXTRA_KEY_SWAP = "call_swap";
    private static final String EXTRA_KEY_LOG_ID = "call_log_id";
    private static final int PICK_CONTACT = 101;

    private RadioGroup callTypeGroup;
    private EditText nameInput;
    private TextView numberInput;
    private Button addButton;
    private ImageView contactPhoto;
    private ImageButton clearButton;
    private ImageButton contactsButton;
    private TextView durationView;
    private TextView dateView;
    private RelativeLayout durationLayout;
    private RelativeLayout dateLayout;

    /**
     * Injected in onViewCreated, so none of these may be used before the view exists.
     */
    ActivityNavigator callLogWriter;
    CHMApp app;
    EventTracker tracker;
    CallLogDatabase callLogStore;

    /**
     * Holds the number chosen from a contact when there is one. buildCallLog reads the number
     * input only while this is empty.
     */
    private String number;
    /**
     * Duration in the unit formatDuration splits by 60. The default of 30 displays as 0:30.
     */
    private long duration = 30;
    private Date callTime = new Date();
    private int callType = CallType.CALL_INCOMING.getCode();
    /**
     * Stays -1 unless the fragment was opened in edit mode with a record id.
     */
    private long callLogId = -1;
    private ContactPopup suggestionPopup;
    /**
     * Set just before the name field is changed by code, so the text watcher skips exactly one
     * change instead of treating it as typing.
     */
    private boolean ignoreNextChange = false;
    private boolean isEditing = false;

    /**
     * logId is read only when isSwap is true, so callers creating a new call can pass any value.
     */
    public static FakeCallFragment newInstance(String number, boolean isSwap, long logId) {
        FakeCallFragment fragment = new FakeCallFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_NUMBER, number);
        args.putBoolean(EXTRA_KEY_SWAP, isSwap);
        args.putLong(EXTRA_KEY_LOG_ID, logId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fake_call, container, false);
    }

    @Override
    public String getTitle() {
        return "Fake Call Fragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker was started on Phone.CONTENT_URI, so the last path segment of the returned
        // URI is a phone row id, and that id is looked up directly by Phone._ID.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String id = contactUri.getLastPathSegment();
            Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone._ID + "=?", new String[]{id}, null);
            Boolean moveToFirst = cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
            String numberName = "";
            String number = "";
            // If no row matches, both values stay empty and the fields are cleared.
            if (moveToFirst) {
                number = cursor.getString(phoneIndex).trim();
                numberName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            }
            if (cursor != null) {
                cursor.close();
            }
            // The number goes into the field and not only the text view, so that buildCallLog uses
            // it as is.
            this.number = number;
            // Without this flag, the name set on the next line would fire a contact search and
            // open the suggestion popup.
            ignoreNextChange = true;
            nameInput.setText(numberName);
            numberInput.setText(number);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded. The helper filters by its own request code.
        CallLogPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CHMApp) getActivity().getApplication()).getAppComponent().inject(this);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_fake_call_title);

        callTypeGroup = (RadioGroup) view.findViewById(R.id.radioGroupCallTypeFakeCall);
        nameInput = (EditText) view.findViewById(R.id.editCallerNameFake);
        numberInput = (EditText) view.findViewById(R.id.txtCallerNumberFake);
        addButton = (Button) view.findViewById(R.id.btnAddFakeCall);
        addButton.setOnClickListener(clickListener);
        contactPhoto = (ImageView) view.findViewById(R.id.imgContactFakeCall);
        clearButton = (ImageButton) view.findViewById(R.id.imgBtnClear);
        clearButton.setOnClickListener(clickListener);
        contactsButton = (ImageButton) view.findViewById(R.id.imgBtnContacts);
        contactsButton.setOnClickListener(clickListener);
        durationView = (TextView) view.findViewById(R.id.txtCallDurationFake);
        dateView = (TextView) view.findViewById(R.id.txtCallTimeFake);
        durationLayout = (RelativeLayout) view.findViewById(R.id.relDurationFake);
        durationLayout.setOnClickListener(clickListener);
        dateLayout = (RelativeLayout) view.findViewById(R.id.relCallTimeFake);
        dateLayout.setOnClickListener(clickListener);

        //check if called for swap
        if (getArguments() != null) {
            number = getArguments().getString(EXTRA_KEY_NUMBER);
            isEditing = getArguments().getBoolean(EXTRA_KEY_SWAP, false);

            // In edit mode, the stored record's time, duration and type replace the defaults. If
            // the id no longer exists, the defaults remain.
            if (isEditing) {
                callLogId = getArguments().getLong(EXTRA_KEY_LOG_ID);
                CallLogItem log = callLogStore.getCallRecord(callLogId);
                if (log != null) {
                    callTime = log.getStartDate();
                    duration = log.getDuration();
                    callType = log.getType().getCode();
                }
            }
        }

        // Fills the number field and, for a known contact, the name and photo.
        if (!TextUtils.isEmpty(number)) {
            updateContactInfo();
        }

        dateView.setText(formatCallTime());
        durationView.setText(formatDuration());
        // The watcher is attached only after the initial fields are filled, so filling them
        // triggers no search.
        nameInput.addTextChangedListener(textWatcher);

        selectCallType(callType);

    }

    /**
     * Called by CallLogPermissions when a rationale is needed. The callback's proceed or cancel is
     * wired to the dialog's answer.
     */
    void requestWritePermission(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_write_log_fake, callback);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addButton) {
                // The event is logged on every press, whether or not the save then succeeds.
                CallLogPermissions.ensureWritePermission(FakeCallFragment.this);
                tracker.logEvent("General", "Added Fake Call", "Fake Call");
            } else if (view == clearButton) {
                nameInput.setText("");
                numberInput.setText("");
                // The stored number is cleared too. Otherwise buildCallLog would keep using a
                // previously picked contact number.
                number = "";
            } else if (view == contactsButton) {
                pickContact();
            } else if (view == durationLayout) {
                showDurationPicker("Select Duration", duration);
            } else if (view == dateLayout) {
                showDatePicker(getString(R.string.select_fake_call_time), callTime.getTime());
            }
        }
    };

    void onWritePermissionDenied() {
        showDialog(getString(R.string.fake_failed), null);
    }

    private void showDatePicker(String title, long time) {
        DateTimePickerFragment dateTimePicker = DateTimePickerFragment.newInstance(title, time);
        dateTimePicker.setOnDateTimeSetListener(new DateTimeSetListener() {

            @Override
            public void onDateTimeSet(Date dateTime) {
                callTime = dateTime;
                dateView.setText(formatCallTime());
            }
        });
        dateTimePicker.show(getParentFragmentManager(), "datePicker");
    }

    private String formatCallTime() {
        // A pattern such as Jan 05 03:07 PM. A null time is replaced with now and also stored.
        DateFormat df = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);
        if (callTime == null) {
            callTime = new Date();
        }
        return df.format(callTime);
    }

    private void showDurationPicker(String title, long duration) {
        DurationPickerFragment durationFragment = DurationPickerFragment.newInstance(title, duration);
        durationFragment.setOnDurationSetListener(new OnDurationSetListener() {

            @Override
            public void onDurationSet(long duration) {
                FakeCallFragment.this.duration = duration;
                durationView.setText(formatDuration());
            }
        });

        durationFragment.show(getParentFragmentManager(), "durationPicker");
    }

    private String formatDuration() {
        // Splits into minutes and zero-padded seconds. For example, 90 becomes 1:30 and 5 becomes
        // 0:05.
        return String.format(Locale.US, "%d:%02d", this.duration / 60, this.duration % 60);
    }

    private void pickContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
        startActivityForResult(pickContact, PICK_CONTACT);
    }

    /**
     * Reached only after the write permission is granted. A null record means buildCallLog has
     * already shown its own alert.
     */
    void saveFakeCall() {
        CallLogItem fakeRecord = buildCallLog();

        if (fakeRecord != null) {
            //remove existing item if needed
            if (isEditing) {
                callLogStore.deleteCallRecord(callLogId);
                callLogWriter.deleteSystemCallLog(getActivity(), callLogId);
            }

            callLogWriter.notifyCallAdded(getActivity(), fakeRecord);

            //navigate back to log
            callLogWriter.navigateToCallLog(getActivity());

            //Add to search index
            List<CallLogItem> logs = new ArrayList<CallLogItem>();
            logs.add(fakeRecord);
            CallLogSearchIndex index = CallLogSearchIndex.getInstance(getActivity());
            // Only the new record is passed to the index. The false flag is passed as given to
            // rebuildSearchIndex.
            index.rebuildSearchIndex(logs, false);

            //Display message
            Dialogs.showAlert(getActivity(), R.string.fake_success);
        }

        // Sent whether or not a record was saved. Any failure from the analytics call is swallowed
        // so it cannot affect the save.
        try {
            app.getAnalyticsTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setAction("FakeCall")
                    .setCategory("Add Fake call")
                    .setLabel("")
                    .setValue(1L)
                    .build());
        } catch (Exception ex) {
        }
    }

    protected CallLogItem buildCallLog() {
        // With no radio button checked, callTypeFromId falls back to CallType.ALL.
        CallType type = callTypeFromId(callTypeGroup.getCheckedRadioButtonId());

        if (TextUtils.isEmpty(number)) {
            number = numberInput.getText().toString();
        }

        if (TextUtils.isEmpty(number)) {
            Dialogs.showTitledAlert(getActivity(), R.string.app_name, R.string.enter_number);
            return null;
        }

        // Separators are stripped before validation, so 555-123 4567 is checked as 5551234567.
        number = PhoneNumberUtils.stripSeparators(number);
        if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Dialogs.showTitledAlert(getActivity(), R.string.app_name, R.string.invalid_number);
            // Clearing the number makes the next attempt read the input field again instead of
            // reusing the rejected value.
            number = null;
            return null;
        }

        ContactDetails contact = CallUtils.findContact(getActivity(), number);
        CallLogItem logItem = new CallLogItem();

        // When the number matches a contact, the contact's stored form of the number and its
        // number type are recorded.
        if (contact != null) {
            logItem.setNumber(contact.getPhoneNumber());
            logItem.setNumberType(contact.getNumberType() + "");
        } else {
            logItem.setNumber(number);
        }
        logItem.setNew(true);
        logItem.setType(type);
        // Missed calls are always saved with duration 0, whatever was picked.
        logItem.setDuration(type == CallType.CALL_MISSED ? 0 : duration);
        logItem.setStartDate(callTime);

        return logItem;
    }

    private CallType callTypeFromId(int id) {
        CallType type = CallType.ALL;

        if (id == R.id.radioOutgoing) {
            type = CallType.CALL_OUTGOING;
        } else if (id == R.id.radioIncoming) {
            type = CallType.CALL_INCOMING;
        } else if (id == R.id.radioMissed) {
            type = CallType.CALL_MISSED;
        }
        return type;
    }

    /**
     * Takes a stored type code and checks the matching radio button. A code for any other type
     * leaves the group as it is.
     */
    private void selectCallType(int typeId) {
        CallType type = CallType.fromCode(typeId);
        if (type == CallType.CALL_MISSED) {
            callTypeGroup.check(R.id.radioMissed);
        } else if (type == CallType.CALL_OUTGOING) {
            callTypeGroup.check(R.id.radioOutgoing);
        } else if (type == CallType.CALL_INCOMING) {
            callTypeGroup.check(R.id.radioIncoming);
        }
    }

    private void updateContactInfo() {
        if (!TextUtils.isEmpty(this.number)) {
            numberInput.setText(this.number);
            ContactDetails contact = CallUtils.findContact(getActivity(), this.number);

            if (contact != null) {
                nameInput.setText(contact.getContactName());
                if (contact.getPhotoUri() != null) {
                    try {
                        // The photo is read as a stream and set as the view's background. Failures
                        // are only printed, leaving the name and number already set.
                        InputStream inputStream = Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),
                                contact.getPhotoUri());
                        if (inputStream != null) {
                            Drawable drawable = Drawable.createFromStream(inputStream, contact.getPhotoUri().toString());
                            contactPhoto.setBackground(drawable);
                            inputStream.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Consumes the one-shot flag and closes any open popup, so text set by code neither
            // searches nor leaves stale suggestions.
            if (ignoreNextChange) {
                if (suggestionPopup != null && suggestionPopup.isShowing()) {
                    suggestionPopup.dismiss();
                    suggestionPopup = null;
                }
                ignoreNextChange = false;
                return;
            }
            if (s != null) {
                if (!TextUtils.isEmpty(s)) {
                    List<ContactDetails> contacts = ContactReader.queryContacts(getActivity(), s.toString(), false);
                    // An open popup gets the new list. Otherwise a new popup is anchored to the
                    // name field.
                    if (contacts != null && contacts.size() > 0) {
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.setContacts(contacts);
                        } else {
                            suggestionPopup = new ContactPopup(getActivity(), contacts) {
                                @Override
                                public void onContactSelected(String name, String number) {
                                    // Stores the chosen number and sets the flag before
                                    // updateContactInfo writes the contact name into the watched
                                    // field.
                                    FakeCallFragment.this.number = number;
                                    ignoreNextChange = true;
                                    updateContactInfo();
                                }
                            };
                            suggestionPopup.setAnchorView(nameInput);
                            suggestionPopup.showPopup();
                        }
                    } else {
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.dismiss();
                            suggestionPopup = null;
                        }
                        // When no contact matches, the typed text is copied into the number field,
                        // so the name box can be used to enter a number directly.
                        numberInput.setText(s);
                    }
                }
            }
            // Focus is requested back on the name field after every handled change.
            nameInput.requestFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
