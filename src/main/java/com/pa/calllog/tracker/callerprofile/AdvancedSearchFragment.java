/*
 * Runs a filtered call-log search screen: the period spinner and the custom start/end pickers set
 * the startTime and endTime fields, and the search button launches SearchTask. SearchTask reads
 * the name text and the checked call type on the main thread, queries CallLogDatabase in the
 * background and hands the cursor to updateResults. The CallLogAdapter built there also feeds
 * export to Excel and multi-select deletion through a support action mode. Storage and call-log
 * permission steps go through PermissionHelper with this fragment, and the injected fields are
 * usable only after onViewCreated performs injection.
 */
package com.pa.calllog.tracker.callerprofile;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.calllog.CallLogAdapter;
import com.pa.calllog.tracker.calllog.DateTimePickerFragment;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.model.CallLogEntry;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.CallUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;


import permissions.dispatcher.PermissionRequest;
public class AdvancedSearchFragment extends BaseFragment implements CallLogAdapter.ItemActionListener  {
    private Spinner periodSpinner;
    private EditText searchNameEdit;
    private RadioGroup callTypeGroup;
    private Button searchButton;
    private ListView resultsList;

    private TextView showOptionsToggle;
    private LinearLayout optionsLayout;
    private TextView resultCountText;
    private LinearLayout customPeriodLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageButton exportButton;

    /**
     * Search window bounds in epoch milliseconds, shared by the spinner listener, the date
     * pickers, SearchTask and queryCalls. Spinner position 8 stores 0 for both, and the
     * custom-period labels only display values above 0.
     */
    private long startTime;
    private long endTime;
    private DateFormat dateFormat;
    private ActionMode actionMode;
    /**
     * Guards onEntryLongPress so that a second long press does not start another action mode while
     * one is open. It is reset in onDestroyActionMode.
     */
    private boolean inActionMode = false;

    @Inject
    CallLogDatabase callLogRepository;

    @Inject
    ExcelExporter exporter;

    @Inject
    ActivityNavigator callDeleter;

    @Inject
    CHMApp app;

    @Inject
    EventTracker analytics;

    private CallLogAdapter adapter;

    /**
     * Drives the contextual bar shown during multi-select, with delete and select-all items from
     * menu_delete_mode_search.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_mode_search, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete hands off to PermissionHelper and then falls through to finish the mode.
            // Select all returns early, so the mode stays open with every row marked.
            if (item.getItemId() == R.id.menu_delete_search) {
                PermissionHelper.requestCallLogPermission(AdvancedSearchFragment.this);
            } else if (item.getItemId() == R.id.menu_select_all) {
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                return true;
            }
            // Finishing triggers onDestroyActionMode, which turns the adapter's selection mode off
            // and clears actionMode.
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            inActionMode = false;
            adapter.setSelectionMode(false);
            actionMode = null;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == searchButton) {
                // Starts the search, then collapses the options panel and resets the toggle label
                // to match.
                new SearchTask().execute(startTime);
                optionsLayout.setVisibility(View.GONE);
                showOptionsToggle.setText(R.string.show);
                analytics.logEvent("search_history", "Search", "AdvancedSearch");
            } else if (view == showOptionsToggle) {
                // The toggle's own label holds the panel state. If it currently reads the hide
                // text, the panel is open and gets collapsed; otherwise the panel is expanded.
                if (showOptionsToggle.getText().toString().equals(getString(R.string.hide))) {
                    optionsLayout.setVisibility(View.GONE);
                    showOptionsToggle.setText(R.string.show);
                } else {
                    optionsLayout.setVisibility(View.VISIBLE);
                    showOptionsToggle.setText(R.string.hide);
                }
            } else if (view == startTimeText) {
                showDatePicker("Start Time", startTime);
            } else if (view == endTimeText) {
                showDatePicker("End Time", endTime);
            } else if (view == exportButton) {
                // On platforms with runtime permissions, export waits for the storage permission
                // flow; otherwise the export runs directly.
                if (CallUtils.isRuntimePermissionSupported()) {
                    PermissionHelper.requestStoragePermission(AdvancedSearchFragment.this);
                } else {
                    exportToExcel();
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener periodSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 9 reveals the custom start/end row and shows any bounds already set. The
            // chain below leaves startTime and endTime untouched for positions 9 and 10, so custom
            // values persist.
            if (position == 9) {
                customPeriodLayout.setVisibility(View.VISIBLE);
                if (startTime > 0) {
                    startTimeText.setText(dateFormat.format(new Date(startTime)));
                }
                if (endTime > 0) {
                    endTimeText.setText(dateFormat.format(new Date(endTime)));
                }
            } else {
                customPeriodLayout.setVisibility(View.GONE);
            }

            // Each other position replaces both bounds with a range from CallUtils. Ranges that
            // end now take the current time at the moment of selection, so a search run later
            // still ends at that earlier instant.
            if (position == 10) {
                // do nothing
            } else if (position == 0) {
                startTime = CallUtils.getTodayStart().getTimeInMillis();
                endTime = new Date().getTime();
            } else if (position == 1) {
                startTime = CallUtils.getYesterdayStart();
                endTime = CallUtils.getTodayStart().getTimeInMillis();
            } else if (position == 2) {
                startTime = CallUtils.getRecentDaysStart();
                endTime = new Date().getTime();
            } else if (position == 3) {
                startTime = CallUtils.getWeekStart();
                endTime = new Date().getTime();
            } else if (position == 4) {
                startTime = CallUtils.getPreviousWeekStart();
                endTime = CallUtils.getWeekStart();
            } else if (position == 5) {
                startTime = CallUtils.getMonthStart();
                endTime = new Date().getTime();
            } else if (position == 6) {
                startTime = CallUtils.getRecentMonthStart();
                endTime = new Date().getTime();
            } else if (position == 7) {
                startTime = CallUtils.getYearStart();
                endTime = new Date().getTime();
            } else if (position == 8) {
                startTime = 0;
                endTime = 0;
            }

            analytics.logEvent("search_history", "Search " + position, "AdvancedSearch");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Builds the fragment with both strings stored in its arguments bundle under the keys param1
     * and param2.
     */
    public static AdvancedSearchFragment newInstance(String param1, String param2) {
        AdvancedSearchFragment fragment = new AdvancedSearchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The formatter must exist before the spinner listener or the date pickers format times.
        dateFormat = CallUtils.createDateFormat();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adv_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((CHMApp) getActivity().getApplication()).getAppComponent().inject(this);

        // The injection above must happen before any listener runs, because the listeners use
        // analytics and callLogRepository.
        callTypeGroup = (RadioGroup) view.findViewById(R.id.radioGroupCallTypeAdvSearch);
        periodSpinner = (Spinner) view.findViewById(R.id.spinnerPeriodAdvSearch);
        searchNameEdit = (EditText) view.findViewById(R.id.editNameAdvSearch);

        ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.period_array, android.R.layout.simple_spinner_item);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setOnItemSelectedListener(periodSelectedListener);

        searchButton = (Button) view.findViewById(R.id.btnSearchAdv);
        searchButton.setOnClickListener(clickListener);

        resultsList = (ListView) view.findViewById(R.id.listResultsAdvSearch);

        showOptionsToggle = (TextView) view.findViewById(R.id.txtShowAdvSearch);
        showOptionsToggle.setPaintFlags(showOptionsToggle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        showOptionsToggle.setOnClickListener(clickListener);

        optionsLayout = (LinearLayout) view.findViewById(R.id.llSearchOptionsAdv);
        resultCountText = (TextView) view.findViewById(R.id.txtResultCountAdvSearch);

        customPeriodLayout = (LinearLayout) view.findViewById(R.id.llCustomPeriod);
        startTimeText = (TextView) view.findViewById(R.id.txtCustomPeriodStartTime);
        endTimeText = (TextView) view.findViewById(R.id.txtCustomPeriodEndTime);
        startTimeText.setOnClickListener(clickListener);
        endTimeText.setOnClickListener(clickListener);

        exportButton = (ImageButton) view.findViewById(R.id.imgBtnExportExcel);
        exportButton.setOnClickListener(clickListener);
        // Selecting position 6 fires periodSelectedListener, so the initial bounds run from
        // CallUtils.getRecentMonthStart up to the current time. This comes after all views are
        // bound because that listener touches customPeriodLayout and the time labels.
        periodSpinner.setSelection(6);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.advanced_search);
    }

    void showExportPermissionDenied() {
        analytics.logEvent("permission_denied", "Storage", "CallLogs");
        showDialog(getString(R.string.export_error_msg), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onAddFakeCall(String number, long entryId) {

    }

    @Override
    public void onSendSms(String number) {
        CallUtils.sendSms(getActivity(), number);
    }

    @Override
    public void onCall(String number) {
        CallUtils.callNumber(getActivity(), number);
    }

    @Override
    public void onPhotoClick(String number, View v) {

    }

    @Override
    public void onDeleteEntry(String number) {

    }

    @Override
    public void onEntryOpen(String number) {
        CallUtils.callNumber(getActivity(), number);
    }

    @Override
    public void onEntryLongPress(long id, String number) {
        // Only the first long press opens the action mode and switches the adapter to selection
        // mode. The long-pressed row itself is not added to the selection here.
        if(!inActionMode){
            inActionMode = true;
            actionMode =((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
            adapter.setSelectionMode(inActionMode);
        }

    }

    void exportToExcel() {
        analytics.logEvent("export_history", "Excel", "AdvancedSearch");

        if (adapter != null) {
            // Export needs a finished search: with no adapter nothing happens, and a null entry
            // list from the exporter also skips the export. The rows come from the cursor
            // currently shown.
            List<CallLogEntry> callLogEntries = exporter.readEntries(adapter.getCursor());
            if (callLogEntries != null) {
                exporter.export(getActivity(), callLogEntries);
            }
        }
    }

    /**
     * Swaps in a new adapter for each result. The old adapter is detached from its cursor first,
     * then a non-null cursor gets a fresh CallLogAdapter and its row count, so a 12-row cursor
     * shows (12). A null cursor shows (0) and hides the list.
     */
    private void updateResults(Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        if (cursor != null) {
            adapter = new CallLogAdapter(getActivity(), cursor, Integer.MIN_VALUE, this, false);
            resultsList.setAdapter(adapter);
            resultCountText.setText("(" + cursor.getCount() + ")");
            resultsList.setVisibility(View.VISIBLE);
        } else {
            resultCountText.setText("(0)");
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * For each selected id, the record is removed from both the system call log and the app
     * database. The list is then re-queried synchronously from the current inputs via queryCalls,
     * so edits to the name or call type since the last search change what is shown.
     */
    void deleteSelected() {
        for (long id : adapter.getSelectedIds()) {
            callDeleter.deleteSystemCallLog(getActivity(), id);
            callLogRepository.deleteCallRecord(id);
        }
        updateResults(queryCalls());
        analytics.logEvent("delete_history", "Delete", "AdvancedSearch");
    }

    void showDeleteFailed() {
        showDialog(getString(R.string.delete_failed), null);
        analytics.logEvent("permission_denied", "WRITE_LOG", "CallLogs");
    }

    /**
     * Runs the same query as SearchTask, but on the calling thread, reading the name and call type
     * straight from the views.
     */
    private Cursor queryCalls() {
        String number = searchNameEdit.getText().toString();
        CallLogItem.CallType type = callTypeFromId(callTypeGroup.getCheckedRadioButtonId());
        return callLogRepository.queryCallLogCursor(type, number, startTime, endTime);
    }

    /**
     * onPreExecute captures the name and call type on the main thread before doInBackground runs,
     * so the background thread never reads views. The time bounds are read from the fragment's
     * fields at query time.
     */
    public class SearchTask extends AsyncTask<Long, Void, Cursor> {
        String searchName = "";
        CallLogItem.CallType callType = CallLogItem.CallType.ALL;
        private ProgressDialog progressDialog;

        @Override
        protected Cursor doInBackground(Long... values) {
            return callLogRepository.queryCallLogCursor(callType, searchName, startTime, endTime);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            showResults(cursor);
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog covers the screen until showResults dismisses it.
            progressDialog = new ProgressDialog(getActivity(), 0);
            progressDialog.setMessage(getString(R.string.searching));
            progressDialog.setCancelable(false);
            progressDialog.show();
            searchName = searchNameEdit.getText().toString();
            callType = callTypeFromId(callTypeGroup.getCheckedRadioButtonId());
        }

        /**
         * Results are shown before the dialog closes. Dismissal is skipped when the fragment is
         * detached, and any exception from the dismissal or the analytics send is caught and
         * ignored.
         */
        protected void showResults(Cursor cursor) {
            updateResults(cursor);
            try {
                if (progressDialog != null && getActivity() != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            try {
                app.getAnalyticsTracker().send(
                        new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setAction("AdvSearch")
                                .setCategory("Search")
                                .setLabel("")
                                .setValue(1L)
                                .build());
            } catch (Exception ex) {

            }
        }
    }

    private void showDatePicker(final String label, long currentTime) {
        DateTimePickerFragment picker = DateTimePickerFragment.newInstance(label, currentTime);
        picker.setOnDateTimeSetListener(new DateTimePickerFragment.DateTimeSetListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // The label doubles as the selector: only the exact Start Time label sets
                // startTime, and any other label sets endTime.
                if (label.equals("Start Time")) {
                    startTime = date.getTime();
                } else {
                    endTime = date.getTime();
                }

                // Both labels are refreshed, but a bound of 0 or less keeps its previous text.
                if (startTime > 0) {
                    startTimeText.setText(dateFormat.format(new Date(startTime)));
                }
                if (endTime > 0) {
                    endTimeText.setText(dateFormat.format(new Date(endTime)));
                }
            }
        });
        picker.show(getFragmentManager(), "datePicker");
    }

    /**
     * Maps the checked radio id to a call type. No checked button (getCheckedRadioButtonId returns
     * -1) or any other id falls back to ALL.
     */
    private CallLogItem.CallType callTypeFromId(int id) {
        if (id == R.id.radioOutgoing) {
            return CallLogItem.CallType.CALL_OUTGOING;
        } else if (id == R.id.radioIncoming) {
            return CallLogItem.CallType.CALL_INCOMING;
        } else if (id == R.id.radioMissed) {
            return CallLogItem.CallType.CALL_MISSED;
        } else {
            return CallLogItem.CallType.ALL;
        }
    }

    @Override
    public String getTitle() {
        return "Advanced Search Fragment";
    }

    /**
     * Passes the pending request to showRationaleDialog with the call-log deletion message.
     */
    void requestWriteLogPermission(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_write_log_delete, callback);
    }

    /**
     * Passes the pending request to showRationaleDialog with the storage message used before
     * export.
     */
    void requestStoragePermission(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_storage, callback);
    }
}
