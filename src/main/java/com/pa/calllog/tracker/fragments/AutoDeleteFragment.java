/*
 * Keeps a list of phone numbers in the database through DBManager's auto-delete methods. It shows
 * each number with its contact name, number type and photo, plus a remove link. Typing in the
 * field searches contacts with ContactsUtil and shows matches in a ContactsFilterListPopup.
 * Picking a match writes its number back into the field, and the isContactSelected flag makes the
 * text watcher skip that change. The add button strips separators from the number, checks it,
 * stores it and reloads the adapter. Two menu items toggle the "pref_keep_deleted" and
 * "pref_hide_icon" shared preferences, and for non-pro users an interstitial ad is loaded in
 * onCreate and shown once it arrives.
 */
package com.pa.calllog.tracker.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.ContactsEntity;
import com.pa.calllog.tracker.components.ContactsFilterListPopup;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.util.ContactsUtil;
import com.pa.calllog.tracker.util.DialogUtils;
import com.pa.calllog.tracker.util.Utils;

import java.io.InputStream;
import java.util.List;

public class AutoDeleteFragment extends Fragment {
    /**
     * Argument key under which getInstance stores the starting number; onCreate reads it back into
     * mSelNumber.
     */
    private static final String PARAM1 = "number1";

    private EditText mEditContact;
    private Button mButtonAdd;
    private ListView mListViewContacts;

    private ContactsFilterListPopup mFilterPopup;

    /**
     * Set by the popup's selection callback just before populateInfo writes into mEditContact, so
     * the next onTextChanged closes the popup instead of searching again; the watcher then resets
     * it to false.
     */
    private boolean isContactSelected = false;

    /**
     * Number that addToAutoDelete stores. It follows the raw text on each user edit and is
     * replaced by the contact's number when a popup entry is picked.
     */
    private String mSelNumber;

    private AutoDeleteListAdapter mListAdapter;

    private InterstitialAd mAdInterstitial;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only mButtonAdd is given this listener in onViewCreated.
            if (v == mButtonAdd) {
                addToAutoDelete();

                // The analytics event is sent after addToAutoDelete returns, even when it stopped
                // on an error alert. Any tracker failure is swallowed so it cannot disturb the add
                // that already ran.
                try {
                    Tracker t = CHMApp.getApp().getTracker();
                    t.send(
                            new HitBuilders.EventBuilder().setAction("AutoDelete")
                                    .setCategory("Add").setLabel("").setValue(1)
                                    .build());
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    };

    /**
     * Passes the number to prefill through the arguments bundle, so it is restored with the
     * fragment's arguments; a null number just leaves mSelNumber null.
     */
    public static AutoDeleteFragment getInstance(String number) {
        AutoDeleteFragment fragment = new AutoDeleteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM1, number);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Setting the text fires onTextChanged, which is why the selection callback sets
     * isContactSelected before calling this.
     */
    private void populateInfo() {
        mEditContact.setText(mSelNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSelNumber = getArguments().getString(PARAM1);
        }
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Pro customers skip ad creation entirely, so mAdInterstitial stays null for them.
        if (!CHMApp.getApp().isProCustomer()) {
            // Create an ad.
            mAdInterstitial = new InterstitialAd(getActivity());

            mAdInterstitial.setAdUnitId(getString(R.string.admob_interstitial_unit_id));

            // Create an ad request. Check logcat output for the hashed device
            // ID to
            // get test ads on a physical device.
            AdRequest.Builder adBuilder = new AdRequest.Builder();

            adBuilder.addTestDevice("6F9A537BFCFEA67C87515E0832D69A8D");

            AdRequest adRequest = adBuilder.build();

            // Show the interstitial as soon as it has loaded.
            mAdInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (mAdInterstitial != null) {
                        mAdInterstitial.show();
                    }
                }
            });
            // Loading is asynchronous; the ad is shown from onAdLoaded, not here.
            mAdInterstitial.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                R.string.hide_call_log);

        mEditContact = (EditText) view.findViewById(R.id.editContactAutoDelete);
        mListViewContacts = (ListView) view.findViewById(R.id.listAutoDeleteContacts);
        mButtonAdd = (Button) view.findViewById(R.id.btnAddAutoDelete);

        // The add button and text watcher are wired only after the views are found, since both
        // listeners read mEditContact and mButtonAdd.
        mButtonAdd.setOnClickListener(clickListener);

        mEditContact.addTextChangedListener(mContactsNameWatcher);

        // The adapter constructor reads the stored numbers from DBManager at once, so the list is
        // filled on first layout.
        mListAdapter = new AutoDeleteListAdapter();
        mListViewContacts.setAdapter(mListAdapter);

        // Sends one screen-view hit each time the view is created.
        Tracker t = CHMApp.getApp().getTracker();
        t.setScreenName(getString(R.string.hide_call_log));
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_auto_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // "pref_hide_icon" defaults to false and "pref_keep_deleted" defaults to true. Only the
        // value that differs from those defaults is applied to the menu here; in the other case
        // the item keeps the checked state the menu resource gives it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean("pref_hide_icon", false)) {
            menu.findItem(R.id.menu_hide_auto_delete).setChecked(true);
        }

        if (!prefs.getBoolean("pref_keep_deleted", true)) {
            menu.findItem(R.id.menu_keep_delete_calls).setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item flips its preference and its checked state together, using commit(),
        // which writes synchronously. Turning the hide option on first shows an alert; turning it
        // off does not. True is returned for every item, including ones not handled here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (item.getItemId() == R.id.menu_keep_delete_calls) {
            if (prefs.getBoolean("pref_keep_deleted", true)) {
                item.setChecked(false);
                prefs.edit().putBoolean("pref_keep_deleted", false).commit();
            } else {
                item.setChecked(true);
                prefs.edit().putBoolean("pref_keep_deleted", true).commit();
            }
        } else if (item.getItemId() == R.id.menu_hide_auto_delete) {
            if (prefs.getBoolean("pref_hide_icon", false)) {
                item.setChecked(false);
                prefs.edit().putBoolean("pref_hide_icon", false).commit();
            } else {
                DialogUtils.showAlert(getActivity(), getString(R.string.app_name),
                        getString(R.string.hide_alert));
                item.setChecked(true);
                prefs.edit().putBoolean("pref_hide_icon", true).commit();
            }
        }
        return true;
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so row data comes only from
     * listContacts by position.
     */
    private class AutoDeleteListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> listContacts; // numbers in the auto delete list

        public AutoDeleteListAdapter() {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(getActivity());
            DBManager dbM = DBManager.getInstance(getActivity());
            listContacts = dbM.getAutoDeleteNumbers();
        }

        /**
         * Re-reads the whole list from the database and tells the ListView to redraw; it is called
         * after each add and each remove.
         */
        public void reload() {
            DBManager dbM = DBManager.getInstance(getActivity());
            listContacts = dbM.getAutoDeleteNumbers();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list from the database is shown as an empty list.
            return listContacts == null ? 0 : listContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and a layout is inflated only when none is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.auto_delete_list_item, parent, false);
            }

            ImageView imageViewContact = (ImageView) convertView
                    .findViewById(R.id.imgCallerPicAutoDelete);
            // The contact lookup runs for each row bind on the UI thread. When no contact matches,
            // the raw number is shown in the name field.
            ContactsEntity contact = Utils.lookupContactDetails(getActivity(),
                    listContacts.get(position));
            if (contact != null) {
                ((TextView) convertView.findViewById(R.id.txtNumberTypeAutoDelete)).setText(contact
                        .getNumberType());
                ((TextView) convertView.findViewById(R.id.txtContactNameAutoDelete))
                        .setText(contact.getName());

                // The photo stream from the contacts provider is decoded into a Drawable and used
                // as the background. setBackground exists only from Jelly Bean on, so older
                // versions use setBackgroundDrawable. A null stream or any exception falls back to
                // default_user.
                if (contact.getImageURI() != null) {
                    try {
                        InputStream photoStream = ContactsContract.Contacts
                                .openContactPhotoInputStream(
                                        getActivity().getContentResolver(),
                                        contact.getImageURI());
                        if (photoStream != null) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                imageViewContact.setBackgroundDrawable(Drawable
                                        .createFromStream(photoStream, contact.getImageURI()
                                                .toString()));
                            } else {
                                imageViewContact.setBackground(Drawable.createFromStream(
                                        photoStream, contact.getImageURI().toString()));
                            }
                            // The stream is closed only after the Drawable has been built from it.
                            photoStream.close();
                        } else {
                            imageViewContact.setBackgroundResource(R.drawable.default_user);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        imageViewContact.setBackgroundResource(R.drawable.default_user);
                    }
                } else {
                    imageViewContact.setBackgroundResource(R.drawable.default_user);
                }
            } else {
                ((TextView) convertView.findViewById(R.id.txtContactNameAutoDelete))
                        .setText(listContacts.get(position));
                imageViewContact.setBackgroundResource(R.drawable.default_user);
            }

            ((TextView) convertView.findViewById(R.id.txtContactNumberAutoDelete)).setText(listContacts
                    .get(position));

            // Attach a click listener to the delete text
            convertView.findViewById(R.id.txtRemoveAutoDelete).setOnClickListener(
                    new View.OnClickListener() {
                        // Each bind installs a new listener that captures this row's position. It
                        // removes that number from the database and then reloads the list so the
                        // rows shift.
                        @Override
                        public void onClick(View v) {
                            DBManager.getInstance(getActivity()).removeAutoDeleteNumber(
                                    listContacts.get(position));
                            reload();
                        }
                    });

            return convertView;
        }
    }

    private TextWatcher mContactsNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // This branch consumes the single text change caused by populateInfo and closes any
            // open popup.
            if (isContactSelected) {
                if (mFilterPopup != null && mFilterPopup.isShowing()) {
                    mFilterPopup.dismiss();
                    mFilterPopup = null;
                }
                isContactSelected = false;
            } else {
                // mSelNumber follows the raw text even when no contact matches, so a typed number
                // can be added directly.
                mSelNumber = s.toString();
                // Empty text skips the lookup and leaves any open popup as it is.
                if (s != null && !TextUtils.isEmpty(s)) {
                    List<ContactsEntity> contactsResults = ContactsUtil
                            .getContactsResults(getActivity(), s.toString(), false);
                    if (contactsResults != null && contactsResults.size() > 0) {
                        // An open popup is reused with the new results. Otherwise a new one is
                        // built whose onContactSelected stores the number, raises the flag and
                        // fills the field.
                        if (mFilterPopup != null && mFilterPopup.isShowing()) {
                            mFilterPopup.setResults(contactsResults);
                        } else {
                            mFilterPopup = new ContactsFilterListPopup(getActivity(), contactsResults) {
                                @Override
                                public void onContactSelected(String contactName, String number) {
                                    mSelNumber = number;

                                    isContactSelected = true;

                                    populateInfo();
                                }
                            };
                            // Anchor it to the contact field so it lines up nicely
                            mFilterPopup.setAnchorView(mEditContact);
                            mFilterPopup.showList();
                        }
                    } else {
                        // No matches closes the popup, and the next match creates a fresh one.
                        if (mFilterPopup != null && mFilterPopup.isShowing()) {
                            mFilterPopup.dismiss();
                            mFilterPopup = null;
                        }
                    }
                }
                // Keeps focus in the field so typing continues after the popup appears.
                mEditContact.requestFocus();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void addToAutoDelete() {
        // Null or empty input stops here with an "enter number" alert and nothing stored.
        if (mSelNumber == null || mSelNumber.length() == 0) {
            DialogUtils.showAlert(getActivity(), R.string.app_name,
                    R.string.enter_number);
            return;
        }

        // stripSeparators removes characters such as spaces, dashes and parentheses, for example
        // "555-123 4567" becomes "5551234567", before the global-number check runs on the result.
        mSelNumber = PhoneNumberUtils.stripSeparators(mSelNumber);
        if (!PhoneNumberUtils.isGlobalPhoneNumber(mSelNumber)) {
            DialogUtils.showAlert(getActivity(), R.string.app_name,
                    R.string.invalid_number);
            return;
        }

        String status = DBManager.getInstance(getActivity()).addAutoDeleteNumber(mSelNumber, 0, "",
                0);
        // A null status means the number was stored; any other value is the message shown to the
        // user.
        if (status == null) {
            if (mListAdapter != null) {
                mListAdapter.reload();
            }
            // Clearing the field fires onTextChanged with empty text, which also sets mSelNumber
            // to "".
            mEditContact.setText("");
            mSelNumber = "";
        } else {
            DialogUtils.showAlert(getActivity(), getString(R.string.app_name),
                    status);
        }
    }
}
