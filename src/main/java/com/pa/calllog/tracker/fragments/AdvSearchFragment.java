/*
 * A search screen for the call log that filters entries by text, call type and time window, lists
 * the matches and can export them to Excel. Picking an entry in the period spinner, or a custom
 * date in the picker dialog, writes mStartTimeInMillis and mEndTimeInMillis, which every later
 * search reads. The search button starts SearchSyncTask. It first copies any calls that have not
 * yet been loaded from DBManager into the VirtualDBManager store, then runs the filter query
 * there. onPostExecute replaces the list adapter with one over the new cursor, and the export
 * button reads that same cursor.
 */
package com.pa.calllog.tracker.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogDisplayBean;
import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.common.AppLog;
import com.pa.calllog.tracker.components.CallLogListAdapter;
import com.pa.calllog.tracker.components.DateTimePickerDialog;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.db.VirtualDBManager;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.util.Utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AdvSearchFragment extends Fragment implements CallLogListAdapter.LogClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText mEditSearchText;
    private RadioGroup mCallTypeRadioGroup;
    private Spinner mSpinnerPeriod;
    private Button mButtonSearch;
    private ListView mListViewSearchResults;
    private CallLogListAdapter mResultsAdapter;

    private TextView mTextShowOptions;
    private TextView mTextResultsCount;
    private LinearLayout mOptionsLayout;

    /**
     * Bounds of the search window in epoch milliseconds. A value of 0 counts as unset: the period
     * listener writes 0 for position 8, and the labels are only formatted when a value is above 0.
     */
    private long mStartTimeInMillis, mEndTimeInMillis;
    private DateFormat mCustomDateFormat;

    private LinearLayout mCustomPeriodLayout;
    private TextView mTextStartTime, mTextEndTime;

    private ImageButton mButtonExportExcel;

    private String mParam1;
    private String mParam2;

    /**
     * The strings go into the arguments Bundle rather than fields so the framework can restore
     * them when it re-creates the fragment.
     */
    public static AdvSearchFragment newInstance(String param1, String param2) {
        AdvSearchFragment fragment = new AdvSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AdvSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mCustomDateFormat = Utils.getStandardCallTimeFormatter();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adv_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCallTypeRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupCallTypeAdvSearch);
        mSpinnerPeriod = (Spinner) view.findViewById(R.id.spinnerPeriodAdvSearch);
        mEditSearchText = (EditText) view.findViewById(R.id.editNameAdvSearch);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.period_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerPeriod.setAdapter(spinnerAdapter);
        mSpinnerPeriod.setOnItemSelectedListener(periodChangeListener);
        // Position 6 is the last-7-days entry. Through periodChangeListener, this default also
        // sets the time window before the first search.
        mSpinnerPeriod.setSelection(6);

        mButtonSearch = (Button)view.findViewById(R.id.btnSearchAdv);
        mButtonSearch.setOnClickListener(clickListener);

        mListViewSearchResults = (ListView)view.findViewById(R.id.listResultsAdvSearch);

        mTextShowOptions = (TextView)view.findViewById(R.id.txtShowAdvSearch);
        // The underline flag is ORed in so the paint flags the TextView already had are kept.
        mTextShowOptions.setPaintFlags(mTextShowOptions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextShowOptions.setOnClickListener(clickListener);

        mOptionsLayout = (LinearLayout)view.findViewById(R.id.llSearchOptionsAdv);

        mTextResultsCount = (TextView)view.findViewById(R.id.txtResultCountAdvSearch);

        mCustomPeriodLayout = (LinearLayout) view.findViewById(R.id.llCustomPeriod);
        mTextStartTime = (TextView) view.findViewById(R.id.txtCustomPeriodStartTime);
        mTextEndTime = (TextView) view.findViewById(R.id.txtCustomPeriodEndTime);

        mTextStartTime.setOnClickListener(clickListener);
        mTextEndTime.setOnClickListener(clickListener);
        mButtonExportExcel = (ImageButton) view.findViewById(R.id.imgBtnExportExcel);
        mButtonExportExcel.setOnClickListener(clickListener);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.advanced_search);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mButtonSearch) {
                // Only the start time goes to the task, where it limits the count used to top up
                // the virtual store. The filter itself reads both time fields directly.
                new SearchSyncTask().execute(mStartTimeInMillis);
            }
            else if(view == mTextShowOptions) {
                // The link's own text holds the toggle state: if it reads "hide", the options are
                // visible and get collapsed.
                if(mTextShowOptions.getText().toString().equals(getString(R.string.hide))) {
                    mOptionsLayout.setVisibility(View.GONE);
                    mTextShowOptions.setText(R.string.show);
                }
                else {
                    mOptionsLayout.setVisibility(View.VISIBLE);
                    mTextShowOptions.setText(R.string.hide);
                }
            }
            else if(view == mTextStartTime) {
                showDateTimePicker("Start Time", mStartTimeInMillis);
            }
            else if(view == mTextEndTime) {
                showDateTimePicker("End Time", mEndTimeInMillis);
            }
            else if(view == mButtonExportExcel) {
                // mResultsAdapter is null until a search has returned a non-null cursor, so
                // tapping export before that does nothing.
                if(mResultsAdapter != null) {
                    ExcelExporter exporter = new ExcelExporter();
                    List<CallLogDisplayBean> listLogs = exporter.getBeanListFromCursor(mResultsAdapter.getCursor());
                    if(listLogs != null) {
                        exporter.exportReport(getActivity(), listLogs);
                    }
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener periodChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Position 9 is the custom period. No switch case handles it, so the window keeps
            // whatever values were last set, and those are shown in the labels if they are above
            // 0.
            if(position==9) {
                mCustomPeriodLayout.setVisibility(View.VISIBLE);
                if(mStartTimeInMillis > 0) {
                    mTextStartTime.setText(mCustomDateFormat.format(new Date(mStartTimeInMillis)));
                }
                if(mEndTimeInMillis > 0) {
                    mTextEndTime.setText(mCustomDateFormat.format(new Date(mEndTimeInMillis)));
                }
            }
            else {
                mCustomPeriodLayout.setVisibility(View.GONE);
            }

            // Each position maps to a fixed window. For example, position 4 runs from the first
            // day of last month up to the first day of this month, and position 1 from the
            // previous day's start up to today's calendar time. Position 8 zeroes both bounds.
            // Positions 9 and 10 leave them as they were.
            switch (position) {
                case 0:
                    mStartTimeInMillis = Utils.getTodayCalendar().getTimeInMillis();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 1:
                    mStartTimeInMillis = Utils.getPrevousDayStart();
                    mEndTimeInMillis = Utils.getTodayCalendar().getTimeInMillis();
                    break;
                case 2:
                    mStartTimeInMillis = Utils.getWeekStart();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 3:
                    mStartTimeInMillis = Utils.getFirstDayofMonth();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 4:
                    mStartTimeInMillis = Utils.getFirstDayofLastMonth();
                    mEndTimeInMillis = Utils.getFirstDayofMonth();
                    break;
                case 5:
                    mStartTimeInMillis = Utils.getLast24HoursStart();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 6:
                    mStartTimeInMillis = Utils.getLast7DaysStart();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 7:
                    mStartTimeInMillis = Utils.getLast30DaysStart();
                    mEndTimeInMillis = new Date().getTime();
                    break;
                case 8:
                    mStartTimeInMillis = 0;
                    mEndTimeInMillis = 0;
                    break;
                case 10:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the same query that SearchSyncTask runs: the typed text, the checked call type and
     * the current time window, applied to the virtual store.
     */
    private Cursor getSearchResults() {
        String filterText = mEditSearchText.getText().toString();
        CallLogEntity.CALLTYPE callType = getCallTypeSelection(mCallTypeRadioGroup.getCheckedRadioButtonId());
        return VirtualDBManager.getInstance(getActivity()).filterLogs(callType, filterText, mStartTimeInMillis, mEndTimeInMillis);
    }

    /**
     * Runs the catch-up load and the filter query off the UI thread, showing a blocking progress
     * dialog while they run.
     */
    public class SearchSyncTask extends AsyncTask<Long, Void, Cursor> {

        private ProgressDialog mProgress;
        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(getActivity(), 0);
            mProgress.setMessage(getString(R.string.searching));
            // The dialog cannot be cancelled, so the user cannot start another search until
            // onPostExecute dismisses it.
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected Cursor doInBackground(Long... params) {
            // The caller must pass at least one value; the first is the start time used for the
            // count.
            long startTime = params[0];
            DBManager dbM = DBManager.getInstance(getActivity());
            int actualCount = dbM.getCallCountAfterTime(startTime);

            CHMApp chmApp = CHMApp.getApp();

            // If the main database holds more calls after startTime than the app has loaded, the
            // difference is fetched from offset getLoadedLogCount(). For example, 120 actual and
            // 100 loaded gives getAllCallsByLimit(100, 20). The loaded count then grows by the
            // size of the list actually returned, not by missingCount.
            if(actualCount > chmApp.getLoadedLogCount()) {
                int missingCount = actualCount - chmApp.getLoadedLogCount();
                AppLog.logError("Data need to be loaded to Virtual DB " + missingCount);
                List<CallLogEntity> logEntityList = DBManager.getInstance(getActivity()).getAllCallsByLimit(chmApp.getLoadedLogCount(), missingCount);
                if(logEntityList != null) {
                    VirtualDBManager.getInstance(getActivity()).loadData(logEntityList, false);
                    chmApp.addLoadedLogCount(logEntityList.size());
                }
            }

            // The filter uses the form's values at the moment the task runs, not when the button
            // was tapped.
            String filterText = mEditSearchText.getText().toString();
            CallLogEntity.CALLTYPE callType = getCallTypeSelection(mCallTypeRadioGroup.getCheckedRadioButtonId());
            return VirtualDBManager.getInstance(getActivity()).filterLogs(callType, filterText, mStartTimeInMillis, mEndTimeInMillis);
        }

        @Override
        protected void onPostExecute(Cursor searchResults) {
            // A null cursor or a detached fragment both lead to the empty state: the count shows
            // "(0)" and the list is hidden.
            if(searchResults != null && getActivity() != null) {
                if(mResultsAdapter != null) {
                    // The old adapter's cursor is detached before the new adapter replaces it, so
                    // two result cursors are not held at once.
                    mResultsAdapter.changeCursor(null);
                }
                mResultsAdapter = new CallLogListAdapter(getActivity(), searchResults, Integer.MIN_VALUE, AdvSearchFragment.this, false);
                mListViewSearchResults.setAdapter(mResultsAdapter);
                // The count shows the total number of rows in the new cursor, in parentheses.
                mTextResultsCount.setText("(" + searchResults.getCount() + ")");
                mListViewSearchResults.setVisibility(View.VISIBLE);
            }
            else {
                mTextResultsCount.setText("(0)");
                mListViewSearchResults.setVisibility(View.GONE);
            }
            // Any exception from dismissing the dialog is swallowed, so the analytics event below
            // is still attempted.
            try{
                if(mProgress != null && getActivity() != null) {
                    mProgress.dismiss();
                }
            }
            catch (Exception e){}

            try {
                // Sends one "Search"/"AdvSearch" analytics event per finished search, whether or
                // not it found results. Any failure is ignored.
                CHMApp.getApp().getTracker().send(new HitBuilders.EventBuilder()
                        .setAction("AdvSearch")
                        .setCategory("Search")
                        .setLabel("")
                        .setValue(1)
                        .build());
            }
            catch(Exception e){}
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the results cursor when the fragment is destroyed, the same way onPostExecute
        // does before replacing the adapter.
        if(mResultsAdapter != null) {
            mResultsAdapter.changeCursor(null);
        }
    }

    @Override
    public void onImageClicked(String number) {

    }

    @Override
    public void onMessageTap(String number) {
        Utils.messageContact(getActivity(), number);
    }

    @Override
    public void onCallIconTap(String number) {
        Utils.dialContact(getActivity(), number);
    }

    @Override
    public void onOtherItemsTap(String number) {
        // A tap anywhere else on a row dials the number, just as the call icon does.
        Utils.dialContact(getActivity(), number);
    }

    @Override
    public void onItemLongPress(long callLogId, String number) {

    }

    @Override
    public void showFakeCall(String number) {

    }

    @Override
    public void deleteAllFromContacts(String number) {

    }

    /**
     * The title string also acts as the selector. "Start Time" writes mStartTimeInMillis, and any
     * other title writes mEndTimeInMillis. After either pick, both labels are refreshed, but each
     * only if its value is above 0. Changing the title passed by the click listener would route
     * picks to the end time.
     */
    private void showDateTimePicker(final String title, long curTime) {
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(title, curTime);
        dialog.setSelectionListener(new DateTimePickerDialog.DateTimeListener() {
            @Override
            public void onDateTimeSelected(Date selDate) {
                if(title.equals("Start Time")) {
                    mStartTimeInMillis = selDate.getTime();
                }
                else {
                    mEndTimeInMillis = selDate.getTime();
                }

                if(mStartTimeInMillis > 0) {
                    mTextStartTime.setText(mCustomDateFormat.format(new Date(mStartTimeInMillis)));
                }
                if(mEndTimeInMillis > 0) {
                    mTextEndTime.setText(mCustomDateFormat.format(new Date(mEndTimeInMillis)));
                }
            }
        });
        dialog.show(getFragmentManager(), "datePicker");
    }

    /**
     * Maps the checked radio button to a call type. Any other id, including -1 when nothing is
     * checked, falls through to ALL.
     */
    private CallLogEntity.CALLTYPE getCallTypeSelection(int id) {
        return id == R.id.radioOutgoing ? CallLogEntity.CALLTYPE.CALL_OUTGOING :
                id == R.id.radioIncoming ? CallLogEntity.CALLTYPE.CALL_INCOMING :
                        id == R.id.radioMissed ? CallLogEntity.CALLTYPE.CALL_MISSED :
                                CallLogEntity.CALLTYPE.ALL;
    }
}
