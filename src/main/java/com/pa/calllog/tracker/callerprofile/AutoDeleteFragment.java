/*
 * Keeps a list of phone numbers whose calls are hidden and shows it with contact names and photos.
 * The user can type a number or pick one from contact suggestions. Each typed change updates the
 * `number` field and queries contacts, which opens or refreshes a suggestion popup anchored to the
 * input field. Picking a suggestion rewrites the field, and a one-shot flag makes the watcher skip
 * that change. The add button runs addNumber, which cleans and checks the number, stores it
 * through the injected database and reloads the adapter. Injection happens in onViewCreated, so
 * the database, app and tracker can only be used from that point on.
 */
package com.pa.calllog.tracker.callerprofile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.calllog.ContactPopup;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.ContactReader;
import com.pa.calllog.tracker.util.Dialogs;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

public class AutoDeleteFragment extends BaseFragment {

    private EditText numberInput;
    private Button addButton;
    private ListView contactList;
    private AutoDeleteAdapter adapter;
    @Inject
    CallLogDatabase store;

    /**
     * The current candidate number. It is seeded from the "number1" argument, replaced by each
     * typed edit or picked suggestion, and reset to "" after a successful add.
     */
    private String number;
    private ContactPopup suggestionPopup;
    // Set when the text is changed programmatically after a suggestion was picked
    private boolean suppressNextChange = false;
    @Inject
    CHMApp app;

    @Inject
    EventTracker tracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_delete, container, false);
    }

    @Override
    public String getTitle() {
        return "Hide Calls Fragment";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is passed to AutoDeletePermissions along with this fragment; no code
        // is filtered here.
        AutoDeletePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds `number` from the arguments, so addNumber has a value even before the user types
        // anything.
        if (getArguments() != null)
            number = getArguments().getString("number1");

        // Without this call, the options-menu callbacks below would never run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The check marks are synced from preferences each time the menu is prepared. Hide-icon
        // defaults to false and keep-deleted defaults to true. Only the non-default state is
        // applied, so the menu resource's own checked states cover the default case.
        if (prefs.getBoolean("pref_hide_icon", false)) {
            menu.findItem(R.id.menu_hide_auto_delete).setChecked(true);
        }

        if (!prefs.getBoolean("pref_keep_deleted", true)) {
            menu.findItem(R.id.menu_keep_delete_calls).setChecked(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_auto_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CHMApp) getActivity().getApplication()).getAppComponent().inject(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.hide_call_log);

        numberInput = (EditText) view.findViewById(R.id.editContactAutoDelete);
        contactList = (ListView) view.findViewById(R.id.listAutoDeleteContacts);
        addButton = (Button) view.findViewById(R.id.btnAddAutoDelete);
        addButton.setOnClickListener(addClickListener);
        numberInput.addTextChangedListener(numberTextWatcher);
        adapter = new AutoDeleteAdapter();
        contactList.setAdapter(adapter);

        // A screen-view hit is sent each time the view is created.
        Tracker t= app.getAnalyticsTracker();
        t.setScreenName(getString(R.string.hide_call_log));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (item.getItemId() == R.id.menu_keep_delete_calls) {
            boolean bChecked;
            // Flips keep-deleted: a stored true becomes false and the reverse. An unset preference
            // counts as true. commit writes synchronously before the check mark is updated.
            if (prefs.getBoolean("pref_keep_deleted", true)) {
                bChecked = false;
                prefs.edit().putBoolean("pref_keep_deleted", bChecked).commit();
            } else {
                bChecked = true;
                prefs.edit().putBoolean("pref_keep_deleted", bChecked).commit();
            }
            item.setChecked(bChecked);
        } else if (item.getItemId() == R.id.menu_hide_auto_delete) {
            tracker.logEvent("General", "Hide Auto Delete Option", "AutoDelete");
            boolean bChecked;
            // Turning hide-icon on first shows an explanatory alert. Turning it off happens
            // silently.
            if (!prefs.getBoolean("pref_hide_icon", false)) {
                Dialogs.showText(getActivity(), getString(R.string.app_name), getString(R.string.hide_alert));
                bChecked = true;
                prefs.edit().putBoolean("pref_hide_icon", bChecked).commit();
            } else {
                bChecked = false;
                prefs.edit().putBoolean("pref_hide_icon", bChecked).commit();
            }
            item.setChecked(bChecked);
        }
        // Returns true for every item, including ids handled elsewhere, so the superclass is never
        // consulted.
        return true;
    }

    /**
     * Callers set suppressNextChange before calling this, so the watcher does not treat this
     * programmatic write as typing.
     */
    private void updateNumberText() {
        numberInput.setText(number);
    }

    /**
     * Rows are addressed only by position into `numbers`. getItem and getItemId carry no data.
     */
    @SuppressLint("NewApi")
    private class AutoDeleteAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> numbers;

        public AutoDeleteAdapter() {
            inflater = LayoutInflater.from(getActivity());
            // The list is read at construction, so the adapter can only be built once `store` has
            // been injected.
            numbers = store.getHiddenContactNumbers();
        }

        /**
         * Re-reads the whole list from the store and redraws it. Both adding and removing a number
         * go through this.
         */
        public void reload() {
            numbers = store.getHiddenContactNumbers();
            this.notifyDataSetChanged();
        }

        public int getCount() {
            // A null list is treated as empty.
            if(numbers == null) {
                return 0;
            }
            return numbers.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = inflater.inflate(R.layout.auto_delete_list_item, parent,
                        false);
            } else {
                v = convertView;
            }
            ImageView contactImage = (ImageView) v
                    .findViewById(R.id.imgCallerPicAutoDelete);
            // Looks up the contact for each row on every bind. With a match, the row shows the
            // contact name, type label and photo. Without one, the raw number doubles as the name
            // and the type label is blanked.
            ContactDetails det = CallUtils.findContact(getActivity(), numbers.get(position));
            if (det != null) {
                ((TextView) v.findViewById(R.id.txtNumberTypeAutoDelete))
                        .setText(det.getNumberTypeLabel());
                ((TextView) v.findViewById(R.id.txtContactNameAutoDelete))
                        .setText(det.getContactName());
                if (det.getPhotoUri() != null) {
                    try {
                        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getActivity()
                                .getContentResolver(), det.getPhotoUri());
                        if (is != null) {
                            // setBackground does not exist before Jelly Bean, so older devices use
                            // setBackgroundDrawable. The class-level NewApi suppression covers the
                            // newer call.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                contactImage.setBackgroundDrawable(Drawable
                                        .createFromStream(is, det.getPhotoUri().toString()));
                            } else {
                                contactImage.setBackground(Drawable
                                        .createFromStream(is, det.getPhotoUri().toString()));
                            }
                            is.close();
                        } else {
                            contactImage.setBackgroundResource(R.drawable.default_user);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Every branch sets the image background explicitly, so a recycled row
                        // never keeps a previous contact's photo. A failure to open or decode the
                        // photo falls back to the default image.
                        contactImage.setBackgroundResource(R.drawable.default_user);
                    }
                } else {
                    contactImage.setBackgroundResource(R.drawable.default_user);
                }
            } else {
                ((TextView) v.findViewById(R.id.txtNumberTypeAutoDelete)).setText("");
                ((TextView) v.findViewById(R.id.txtContactNameAutoDelete))
                        .setText(numbers.get(position));
                contactImage.setBackgroundResource(R.drawable.default_user);
            }

            ((TextView) v.findViewById(R.id.txtContactNumberAutoDelete))
                    .setText(numbers.get(position));
            View trash = v.findViewById(R.id.txtRemoveAutoDelete);
            // A fresh listener is set on each bind, so a recycled row's trash button removes the
            // number at that row's current position. The full list is then reloaded.
            trash.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    store.removeHiddenContact(numbers.get(position));
                    reload();
                }
            });

            return v;
        }

    }

    /**
     * Shows the delete-failed dialog and logs a WRITE_LOG permission-denied event.
     */
    void showPermissionDenied() {
        showDialog(getString(R.string.delete_failed), null);
        tracker.logEvent("permission_denied", "WRITE_LOG", "CallLogs");
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the add button triggers this. The analytics send comes after addNumber and
            // swallows any exception, so a tracking failure cannot affect the add itself.
            if (v == addButton) {
                addNumber();

                try {
                    app.getAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setAction("AutoDelete")
                            .setCategory("Add")
                            .setLabel("")
                            .setValue(1L)
                            .build());
                } catch (Exception e){ }
            }
        }
    };

    void addNumber() {
        // This event is logged before validation, so it counts rejected attempts too.
        tracker.logEvent("General", "Auto Delete Added", "AutoDelete");
        int msg = 0;
        // Checks run in order. A null or empty number gives the "enter number" alert. Otherwise
        // separators are stripped, for example "555-123 4567" becomes "5551234567". A result that
        // fails isGlobalPhoneNumber gives the "invalid number" alert.
        if (number == null || number.length() == 0) {
            msg = R.string.enter_number;
        } else {
            // The stripped form replaces `number` and is the form that gets stored.
            number = PhoneNumberUtils.stripSeparators(number);

            if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                msg = R.string.invalid_number;
            } else {
                // A non-null return is an error text, shown as-is. Null means the number was
                // stored.
                String error = store.addHiddenContact(number, 0, "", 0);
                if (error != null) {
                    Dialogs.showText(getActivity(), getString(R.string.app_name), error);
                } else {
                    if (adapter != null)
                        adapter.reload();
                    // Clearing the field also fires the watcher, which sets `number` to "".
                    // Because the text is empty, no contact query runs.
                    numberInput.setText("");
                    number = "";
                }
            }
        }
        // msg stays 0 when no validation alert is needed. That includes the database-error path,
        // which has already shown its own dialog.
        if (msg != 0) {
            Dialogs.showTitledAlert(getActivity(), R.string.app_name, msg);
        }
    }

    private TextWatcher numberTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A change caused by picking a suggestion is consumed once. The popup closes, the flag
            // resets and no new query runs.
            if (suppressNextChange) {
                if (suggestionPopup != null && suggestionPopup.isShowing()) {
                    suggestionPopup.dismiss();
                    suggestionPopup = null;
                }
                suppressNextChange = false;
                return;

            } else {
                // `number` follows the raw text exactly, separators included. Cleaning happens
                // only in addNumber.
                number = s.toString();
                // Only non-empty text queries contacts.
                if (s != null && !TextUtils.isEmpty(s)) {
                    final List results = ContactReader
                            .queryContacts(getActivity(), s.toString(), false);
                    // When there are matches, an open popup is refreshed in place; otherwise a new
                    // popup is created and anchored to the field. When there are no matches, any
                    // open popup is closed and dropped.
                    if (results != null && results.size() > 0) {
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.setContacts(results);
                        } else {
                            suggestionPopup = new ContactPopup(getActivity(), results) {
                                @Override
                                public void onContactSelected(String name, String number) {
                                    // The picked number replaces `number`. The flag is set before
                                    // updateNumberText, so the change event caused by that write
                                    // is skipped.
                                    AutoDeleteFragment.this.number = number;
                                    suppressNextChange = true;
                                    updateNumberText();
                                }
                            };
                            suggestionPopup.setAnchorView(numberInput);
                            suggestionPopup.showPopup();
                        }
                    } else {
                        if (suggestionPopup != null && suggestionPopup.isShowing()) {
                            suggestionPopup.dismiss();
                            suggestionPopup = null;
                        }
                    }
                }
            }
            // Runs only for typed changes; the suppressed branch returns before reaching it.
            numberInput.requestFocus();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };

}
