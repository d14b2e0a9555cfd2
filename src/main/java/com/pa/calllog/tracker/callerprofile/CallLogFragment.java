/*
 * Shows a searchable list of call log records, filtered by call type, with per-entry call, SMS,
 * profile, fake-call and delete actions, a long-press selection mode for deleting chosen or all
 * records, and an Excel export. Rows come from callLogDatabase through loader 0, whose cursor is
 * swapped into callLogAdapter; typing in the SearchView instead runs the adapter's filter, which
 * queries the database directly. Deletes, dialing and, where runtime permissions exist, export go
 * through CallLogPermissionHelper, which calls back into the package-private methods here once
 * permission is held. Deleting selected records or one number's records removes both the app
 * record and the system call log entry and then restarts loader 0; deleting all hides the list
 * instead.
 */
package com.pa.calllog.tracker.callerprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.calllog.BaseCursorLoader;
import com.pa.calllog.tracker.calllog.CallLogAdapter;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.callback.ContentNavigator;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.model.CallLogEntry;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.support.Logger;
import com.pa.calllog.tracker.util.CallUtils;

import java.util.List;

import javax.inject.Inject;

import permissions.dispatcher.PermissionRequest;

public class CallLogFragment extends ListFragment implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor>, CallLogAdapter.ItemActionListener {

    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; used to open the caller
     * profile and fake-call screens.
     */
    private ContentNavigator communicationCallback;
    @Inject CallLogDatabase callLogDatabase;
    @Inject
    ExcelExporter excelExporter;
    @Inject EventTracker analytics;
    @Inject ActivityNavigator callHelper;
    /**
     * Created in onCreate with no cursor; loader results are swapped into it, and it also holds
     * the selection mode and selected ids used when deleting.
     */
    private CallLogAdapter callLogAdapter;
    private static final String ARG_SEARCH_QUERY = "param2";
    private static final String ARG_CALL_TYPE = "param1";
    /**
     * Read from the arguments in onCreate and mapped to a call type filter in queryCallLogs; it
     * stays 0 (all calls) when there are no arguments.
     */
    private int callType;
    /**
     * The last text from onQueryTextChange; the loader reads it, so reloads after deletions or
     * contact changes keep the search. It is null until the user first types.
     */
    private String searchQuery;

    private BroadcastReceiver contactChangeReceiver;
    private ActionMode actionMode;
    /**
     * Guards onEntryLongPress so repeated long presses do not start a second action mode; reset in
     * onDestroyActionMode.
     */
    private boolean actionModeActive = false;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_delete) {
                // When the permission is already held, the selected records are deleted here
                // synchronously, before the action mode is finished below.
                CallLogPermissionHelper.requestDeleteSelected(CallLogFragment.this);
            } else if (item.getItemId() == R.id.menu_delete_all) {
                // Delete-all asks for confirmation first; the permission request and analytics
                // event happen only on Yes, and No just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.delete_all_confirm);
                builder.setPositiveButton(R.string.yes, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CallLogPermissionHelper.requestDeleteAll(CallLogFragment.this);
                                analytics.logEvent("delete_history", "DeleteAll", "CallLogs");
                            }
                        });
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            }
            // The action mode ends after either menu item, even while the delete-all confirmation
            // is still showing.
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag and the reference lets the next long press start a new action
            // mode.
            actionModeActive = false;
            callLogAdapter.setSelectionMode(false);
            actionMode = null;
        }
    };


    /**
     * Called by CallLogPermissionHelper when a rationale should be shown; Allow re-requests
     * WRITE_CALL_LOG and Deny shows the delete error.
     */
    void requestWriteLogDeletePermission(PermissionRequest permissionCallback) {
        showRationale(R.string.perm_write_log_delete, permissionCallback);
    }

    /**
     * Runs only once WRITE_CALL_LOG is held; it clears both the app database and the system call
     * log and, rather than reloading, hides the list.
     */
    void deleteAllCallLogs() {
        callLogDatabase.deleteAllCallRecords();
        callHelper.deleteAllSystemCallLogs(getActivity());
        getListView().setVisibility(View.GONE);
    }

    @Override
    public void onPhotoClick(String number, View photoView) {
        communicationCallback.openCallerProfile(number);
        analytics.logEvent("General", "Profile Image Tap", "CallLogs");
    }

    @Override
    public void onAddFakeCall(String phoneNumber, long callLogId) {
        // A positive id marks a swap of an existing log entry; 0 or less means a new fake call, so
        // 42 gives isSwap true and 0 gives false.
        boolean isSwap = callLogId > 0;
        communicationCallback.openFakeCall(phoneNumber, isSwap, callLogId);
    }

    /**
     * Each selected id is removed from the system log and the app database; restarting loader 0
     * re-queries with the current call type and search, while notifyDataSetChanged redraws the
     * rows still held.
     */
    void deleteSelectedCallLogs() {
        for (long id : callLogAdapter.getSelectedIds()) {
            callHelper.deleteSystemCallLog(getActivity(), id);
            callLogDatabase.deleteCallRecord(id);
        }
        analytics.logEvent("delete_history", "DeleteSelected","CallLogs");
        getLoaderManager().restartLoader(0, null, this);
        callLogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEntryOpen(String phNumber) {

    }

    @Override
    public void onEntryLongPress(long id, String phoneNumber) {
        if (!actionModeActive) {
            actionModeActive = true;
            try {
                // A host that is not an AppCompatActivity makes the cast throw; the exception is
                // reported to Crashlytics instead of crashing.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                callLogAdapter.setSelectionMode(actionModeActive);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    @Override
    public void onDeleteEntry(String phoneNumber) {
        // The helper shows confirmDeleteContact once WRITE_CALL_LOG is held.
        CallLogPermissionHelper.requestDeleteContact(this, phoneNumber);
    }

    @Override
    public void onSendSms(String phoneNumber) {
        CallUtils.sendSms(getActivity(), phoneNumber);
        analytics.logEvent("General", "Message Tap", "CallLogs");
    }

    /**
     * Only runs with WRITE_CALL_LOG held; on Yes every record for the number is removed from the
     * app database and the system log, and the list reloads.
     */
    void confirmDeleteContact(final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.delete_all_contact_confirm) + " " + number + ". Tap Yes to confirm.");
        builder.setPositiveButton(R.string.yes, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The records are fetched before deletion so their ids are still available
                        // for removing the matching system log entries.
                        List<CallLogItem> recordsByNumber = callLogDatabase.getCallRecordsByNumber(number);
                        callLogDatabase.deleteCallRecords(recordsByNumber);
                        for (CallLogItem record : recordsByNumber) {
                            callHelper.deleteSystemCallLog(getActivity(), record.getId());
                        }
                        getLoaderManager().restartLoader(0, null, CallLogFragment.this);
                        callLogAdapter.notifyDataSetChanged();
                        analytics.logEvent("delete_history", "Delete Single Contact", "CallLogs");
                    }
                });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    public void onCall(String phNumber) {
        CallLogPermissionHelper.requestCallPhone(this, phNumber);
        analytics.logEvent("General", "Call Icon Tap", "CallLogs");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter's Filter runs runQuery off the main thread; saving the text lets later
        // loader restarts reuse the same search.
        callLogAdapter.getFilter().filter(newText);
        searchQuery = newText;
        return true;
    }

    /**
     * Called only after CALL_PHONE is held, either directly or from CallPhoneCallback.grant.
     */
    public void dialNumber(String phNumber) {
        CallUtils.callNumber(getActivity(), phNumber);
    }

    /**
     * Packs both values into the arguments bundle; onCreate reads back only the call type.
     */
    public static CallLogFragment newInstance(int callType, String query) {
        CallLogFragment fragment = new CallLogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_SEARCH_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws a ClassCastException naming the activity when the host does not implement
     * ContentNavigator.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            communicationCallback = (ContentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentCommunicationCallback");
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Plain message dialog; OK only dismisses it.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            callType = getArguments().getInt(ARG_CALL_TYPE);
        }

        // Restarts loader 0 when a contacts-changed local broadcast arrives; any exception from
        // the restart is logged rather than thrown.
        contactChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.log("Contact changed broadcast");
                try {
                    getLoaderManager().restartLoader(0, savedInstanceState, CallLogFragment.this);
                } catch (Exception e) {
                    Logger.log("Loader manager crashed on contact change broadcast" + e.getMessage());
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactChangeReceiver,
                new IntentFilter("com.pa.calllog.tracker.CONTACTS_CHANGED"));

        // Starts with no cursor; onLoadFinished swaps in the first loader result.
        callLogAdapter = new CallLogAdapter(getActivity(), null, Integer.MIN_VALUE, this, true);
        callLogAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                final Cursor cursor = queryCallLogs(constraint.toString());
                // runQuery runs on a worker thread, so the visibility change is posted to the UI
                // thread: a null cursor hides the list and any other result shows it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cursor == null) {
                                getListView().setVisibility(View.INVISIBLE);
                            } else {
                                getListView().setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Logger.log("" + e);
                        }
                    }
                });
                return cursor;
            }
        });
        // initLoader reuses loader 0 if it already exists, otherwise it creates it through
        // onCreateLoader.
        getLoaderManager().initLoader(0, savedInstanceState, this);
        setHasOptionsMenu(true);
    }

    /**
     * Example: callType 2 maps to CALL_INCOMING, while 0 leaves type null and so adds no call type
     * condition.
     */
    private Cursor queryCallLogs(String search) {
        // 1 = outgoing, 2 = incoming, 3 = missed; anything else means all calls
        CallLogItem.CallType type = null;
        if (callType == 3) {
            type = CallLogItem.CallType.CALL_MISSED;
        } else if (callType == 2) {
            type = CallLogItem.CallType.CALL_INCOMING;
        } else if (callType == 1) {
            type = CallLogItem.CallType.CALL_OUTGOING;
        }
        return callLogDatabase.queryCallLogCursor(type, search, 0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_log_frag, menu);
        // Search text changes are routed to onQueryTextChange here.
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setIconifiedByDefault(true);
        sv.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_export_excel) {
            // On platforms with runtime permissions, export goes through the helper with request
            // code 8; otherwise it runs at once.
            if (CallUtils.isRuntimePermissionSupported()) {
                CallLogPermissionHelper.requestExport(this);
            } else {
                exportToExcel();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exports the rows of the adapter's current cursor, so the call type and any search in effect
     * decide what is written.
     */
    void exportToExcel() {
        analytics.logEvent("export_history", "Excel", "CallLogs");
        if (callLogAdapter != null) {
            List<CallLogEntry> logEntries = excelExporter.readEntries(callLogAdapter.getCursor());
            excelExporter.export(getActivity(), logEntries);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BaseCursorLoader(getActivity()) {
            @Override
            public Cursor loadCursor() {
                return queryCallLogs(searchQuery);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callLogAdapter == null) {
            callLogAdapter = new CallLogAdapter(getActivity(), data, Integer.MIN_VALUE, this, true);
            callLogAdapter.setFilterQueryProvider(new FilterQueryProvider() {

                @Override
                public Cursor runQuery(CharSequence constraint) {
                    return queryCallLogs(constraint.toString());
                }
            });
        } else {
            // swapCursor replaces the adapter's cursor and returns the previous one without
            // closing it.
            callLogAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returning false leaves submission to the SearchView; filtering already happens on each text
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getListView().setFastScrollEnabled(true);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().invalidateOptionsMenu();
        } catch (Exception e) {

        }
        ((CHMApp) (getActivity().getApplication())).getAppComponent().inject(this);
        setListAdapter(callLogAdapter);
    }

    /**
     * Allow calls callback.proceed, which re-requests the permission; Deny calls callback.cancel,
     * which shows the matching error.
     */
    private void showRationale(int rationale, final PermissionRequest callback) {
        Logger.log("Rationale : " + getString(rationale));
        new AlertDialog.Builder(getActivity())
                .setMessage(rationale)
                .setPositiveButton(R.string.allow, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                callback.proceed();
                            }
                        }).setNegativeButton(R.string.deny, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                callback.cancel();
                            }
                        }).show();
    }

    /**
     * Shown when WRITE_CALL_LOG is denied for any delete path, along with an analytics event.
     */
    void showDeletePermissionError() {
        showMessage(getString(R.string.delete_failed));
        analytics.logEvent("permission_denied", "WRITE_LOG", "CallLogs");
    }

    void requestStoragePermission(PermissionRequest permissionCallback) {
        showRationale(R.string.perm_storage, permissionCallback);
    }

    void showExportPermissionError() {
        analytics.logEvent("permission_denied", "Storage","CallLogs");
        showMessage(getString(R.string.export_error_msg));
    }

    /**
     * Loader 0 is destroyed here, so a later attach builds it again through onCreate's initLoader.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        communicationCallback = null;
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is handed to the helper, which dispatches by request code 4 to 8 and
        // ignores the rest.
        CallLogPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Finishing the action mode when the page is hidden ends selection mode, so it does not
        // carry over to another page.
        if (!isVisibleToUser) {
            if (actionMode != null)
                actionMode.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any failure while unregistering the contacts-changed receiver is ignored.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactChangeReceiver);
        } catch (Exception e) {

        }
    }

}
