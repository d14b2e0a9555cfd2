/*
 * Shows call-log rows from VirtualDBManager, narrowed by a call-type code taken from the fragment
 * arguments and by the search box text. Two paths produce cursors: the loader with id 0 and the
 * adapter's filter. Both call getCursorData, which stays in step with the search because
 * mFilterText holds the last query. Long-press delete mode, per-number delete and delete-all
 * remove rows from DBManager, VirtualDBManager and SyncManager; selected and per-number deletes
 * then restart the loader. When the loaded count is a non-zero multiple of 500, a footer appears
 * at the list end, and tapping it runs HistoryLoadTask to copy the next 500 rows from DBManager
 * into VirtualDBManager and reload. The host activity must implement
 * FragmentCommunicationCallback.
 */
package com.pa.calllog.tracker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogDisplayBean;
import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.common.AppLog;
import com.pa.calllog.tracker.components.CallLogListAdapter;
import com.pa.calllog.tracker.components.SimpleCursorLoader;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.db.VirtualDBManager;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.interfaces.FragmentCommunicationCallback;
import com.pa.calllog.tracker.manager.SyncManager;
import com.pa.calllog.tracker.util.Utils;

import java.util.List;
import java.util.Set;

public class CallLogsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                        SearchView.OnQueryTextListener, CallLogListAdapter.LogClickListener {

    /**
     * Argument keys: ARG_PARAM1 carries the call-type code read into mCallType, and ARG_PARAM2 a
     * string read into mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Call-type code used by getCursorData: 1 outgoing, 2 incoming, 3 missed. Any other value
     * leaves the type null, and that includes the default 0 when no arguments were set.
     */
    private int mCallType;
    private String mParam2;
    /**
     * Last search text, null until the first query change. The loader and HistoryLoadTask read it
     * so reloads keep the current search.
     */
    private String mFilterText;

    private FragmentCommunicationCallback mListener;

    private CallLogListAdapter mCursorAdapter;
    /**
     * Guards against starting a second delete action mode while one is open. It is cleared in
     * onDestroyActionMode.
     */
    private boolean isDeleteMode = false;
    private ActionMode mDelActionMode;
    private View mFooterView;
    /**
     * Set when a history page returns fewer than 500 rows. Only this task sets it, and once true,
     * addFooter adds no footer for the rest of this instance's life.
     */
    private boolean isAllLogsLoaded = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CallLogsFragment.
     */
    public static CallLogsFragment newInstance(int param1, String param2) {
        // The int goes under ARG_PARAM1 and becomes the call-type code in onCreate.
        CallLogsFragment fragment = new CallLogsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CallLogsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The adapter starts with no cursor. Because it exists before the loader finishes,
        // onLoadFinished takes the swapCursor branch.
        mCursorAdapter = new CallLogListAdapter(getActivity(), null, Integer.MIN_VALUE, this, true);
        final Activity activity = getActivity();
        // The adapter's filter calls runQuery off the UI thread, so the list visibility change is
        // posted back to the UI thread. The list is hidden when the query returns null.
        mCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override public Cursor runQuery(CharSequence constraint) {
                final Cursor resCur = getCursorData(constraint.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getListView throws if the content view is not created or already gone.
                        // Errors here are only logged, so a late filter result cannot crash the
                        // app.
                        try {
                            if (resCur == null) {
                                getListView().setVisibility(View.INVISIBLE);
                            } else {
                                getListView().setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            AppLog.logError(e.toString());
                        }
                    }
                });
                return resCur;
            }
        });

        // Loader id 0 is the same id used by every restartLoader call here. The bundle passed in
        // is ignored by onCreateLoader.
        getLoaderManager().initLoader(0, savedInstanceState, this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, not at the first callback, if the host does not implement the
            // interface.
            mListener = (FragmentCommunicationCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCommunicationCallback");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Drops the loader so no cursor is delivered to a detached fragment.
        getLoaderManager().destroyLoader(0);
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, an open delete mode is finished. That runs
        // onDestroyActionMode, which clears the selection state.
        if (!isVisibleToUser && mDelActionMode != null) {
            mDelActionMode.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFastScrollEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().collapseActionView();
        // The parent is passed only for layout params. The footer is not attached here.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_logs_list, getListView(), false);
        mFooterView.findViewById(R.id.txtFooterLoading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviousLogs();
            }
        });
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // added later. The footer is removed right after, so it appears only when the scroll
        // listener reaches the end.
        addFooter();
        setListAdapter(mCursorAdapter);
        getListView().removeFooterView(mFooterView);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, first 490 + visible 10 ==
                // total 500; the total includes any footer.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    addFooter();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_log_frag, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        if (item.getItemId() == R.id.menu_export_excel) {
            if (mCursorAdapter != null) {
                ExcelExporter exporter = new ExcelExporter();
                // Exports the adapter's current cursor, so an active search filter limits what is
                // exported.
                List<CallLogDisplayBean> exportList = exporter.getBeanListFromCursor(mCursorAdapter.getCursor());
                exporter.exportReport(getActivity(), exportList);
            }
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // No action on submit, because filtering already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering runs asynchronously. The text is saved so later loader reloads apply the same
        // search.
        mCursorAdapter.getFilter().filter(s);
        mFilterText = s;
        return true;
    }

    @Override public void onImageClicked(String number) {
        mListener.showUserProfileScreen(number);
    }

    @Override public void onMessageTap(String number) {
        Utils.messageContact(getActivity(), number);
    }

    @Override public void onCallIconTap(String number) {
        Utils.dialContact(getActivity(), number);
    }

    @Override public void onOtherItemsTap(String number) {

    }

    @Override public void onItemLongPress(long callLogId, String number) {
        // A second long press while delete mode is open does nothing.
        if (!isDeleteMode) {
            isDeleteMode = true;
            mDelActionMode = ((ActionBarActivity) getActivity()).getSupportActionBar().startActionMode(delModeCallback);
            mCursorAdapter.setDeleteMode(isDeleteMode);
        }
    }

    @Override public void showFakeCall(String number) {
        mListener.showFakeCallScreen(number);
    }

    @Override public void deleteAllFromContacts(final String number) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.app_name);
        // The number is appended to the confirmation text so the user sees which contact's logs
        // are removed.
        dialog.setMessage(getString(R.string.delete_all_contact_confirm) + " " + number + ". Tap Yes to confirm.");
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The entities are fetched before deletion because their ids are needed to remove
                // the same calls from the virtual store and sync.
                List<CallLogEntity> logsList = DBManager.getInstance(getActivity()).getCallListbyNumber(number);
                DBManager.getInstance(getActivity()).deleteCallLogs(logsList);
                VirtualDBManager vdb = VirtualDBManager.getInstance(getActivity());
                SyncManager syncManager = new SyncManager();
                for (CallLogEntity logEntity : logsList) {
                    vdb.deleteCallsByID(logEntity.getId());
                    syncManager.deleteCallsByID(getActivity(), logEntity.getId());
                }
                // Re-queries so the deleted rows leave the list.
                getLoaderManager().restartLoader(0, null, CallLogsFragment.this);
                mCursorAdapter.notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new SimpleCursorLoader(getActivity()) {
            @Override public Cursor loadInBackground() {
                // Runs on the loader's background thread with the saved search text, so a reload
                // after deletion or paging keeps the filter.
                return getCursorData(mFilterText);
            }
        };
    }

    @Override public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Normally the else branch runs, since onCreate builds the adapter. The first branch
        // builds one with a filter provider that skips the visibility handling.
        if (mCursorAdapter == null) {
            mCursorAdapter = new CallLogListAdapter(getActivity(), cursor, Integer.MIN_VALUE, this, true);
            mCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
                @Override public Cursor runQuery(CharSequence constraint) {
                    return getCursorData(constraint.toString());
                }
            });
        } else {
            mCursorAdapter.swapCursor(cursor);
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private void addFooter() {
        // The footer-count check keeps the footer from being added twice while scrolling at the
        // end.
        if (!isAllLogsLoaded && getListView().getFooterViewsCount() == 0) {
            CHMApp chmApp = (CHMApp) getActivity().getApplication();
            // Examples: 500 or 1000 show the footer; 730 does not; 0 does not.
            int loadCount = chmApp.getLoadedLogCount();
            // Logs are loaded in pages of 500; a full page means older logs may remain
            if (loadCount != 0 && loadCount % 500 == 0) {
                getListView().addFooterView(mFooterView);
            }
        }
    }

    private Cursor getCursorData(String text) {
        // Stays null for codes other than 1, 2 or 3, so no single type is picked.
        CallLogEntity.CALLTYPE calltype = null;
        if (mCallType == 1) {
            calltype = CallLogEntity.CALLTYPE.CALL_OUTGOING;
        } else if (mCallType == 2) {
            calltype = CallLogEntity.CALLTYPE.CALL_INCOMING;
        } else if (mCallType == 3) {
            calltype = CallLogEntity.CALLTYPE.CALL_MISSED;
        }

        return VirtualDBManager.getInstance(getActivity()).filterLogs(calltype, text, 0, 0);
    }

    /**
     * Clears the three stores. The caller hides the list instead of reloading it.
     */
    private void deleteAll() {
        SyncManager syncManager = new SyncManager();
        DBManager dbManager = DBManager.getInstance(getActivity());
        VirtualDBManager vdbM = VirtualDBManager.getInstance(getActivity());
        dbManager.deleteAll();
        vdbM.deleteAll();
        syncManager.deleteAllCalls(getActivity());
    }

    private ActionMode.Callback delModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_delete) {
                SyncManager syncManager = new SyncManager();
                DBManager dbManager = DBManager.getInstance(getActivity());
                VirtualDBManager vdbM = VirtualDBManager.getInstance(getActivity());
                // Each selected id is removed from sync, the database and the virtual store in
                // turn.
                Set<Long> selectedIds = mCursorAdapter.getSelectedItems();
                for (long logID : selectedIds) {
                    syncManager.deleteCallsByID(getActivity(), logID);
                    dbManager.deleteCallsByID(logID);
                    vdbM.deleteCallsByID(logID);
                }
                getLoaderManager().restartLoader(0, null, CallLogsFragment.this);
                mCursorAdapter.notifyDataSetChanged();
            } else if (item.getItemId() == R.id.menu_delete_all) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.delete_all_confirm);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAll();
                        // The list is hidden, not re-queried, after everything is deleted.
                        getListView().setVisibility(View.GONE);
                    }
                });
                dialog.setNegativeButton(R.string.no, null);
                dialog.show();
            }
            // Either menu item ends delete mode. For delete-all this happens as soon as the dialog
            // opens, before the user answers.
            if (mDelActionMode != null) {
                mDelActionMode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            isDeleteMode = false;
            mCursorAdapter.setDeleteMode(isDeleteMode);
            mDelActionMode = null;
        }
    };

    private void loadPreviousLogs() {
        new HistoryLoadTask().execute();
    }

    class HistoryLoadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * The application object is captured when the task is built on the UI thread.
         */
        CHMApp chmApp = (CHMApp) getActivity().getApplication();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the tappable text with a progress indicator while the page loads.
            mFooterView.findViewById(R.id.txtFooterLoading).setVisibility(View.INVISIBLE);
            mFooterView.findViewById(R.id.progressFooterLoading).setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer resCount = 0;
            // Offset is the count already loaded and limit is 500. For example, with 1000 loaded,
            // it fetches the rows after the first 1000, up to 500 more.
            List<CallLogEntity> logEntityList = DBManager.getInstance(getActivity()).getAllCallsByLimit(chmApp.getLoadedLogCount(), 500);
            if (logEntityList != null) {
                VirtualDBManager.getInstance(getActivity()).loadData(logEntityList, false);
                // Adding the fetched size keeps the count that addFooter tests and that the next
                // offset uses in step with the store.
                chmApp.addLoadedLogCount(logEntityList.size());
                resCount = logEntityList.size();
            }
            return resCount;
        }

        @Override
        protected void onPostExecute(Integer count) {
            // The footer is removed only while the fragment still has a view.
            if (getView() != null) {
                getListView().removeFooterView(mFooterView);
            }
            // The loader is restarted only when rows arrived and the fragment is still added,
            // since getLoaderManager needs an attached fragment.
            if (count > 0 && isAdded()) {
                getLoaderManager().restartLoader(0, null, CallLogsFragment.this);
                // The adapter's filter is rerun with the saved text so a search result includes
                // the new rows.
                if (!TextUtils.isEmpty(mFilterText)) {
                    mCursorAdapter.getFilter().filter(mFilterText);
                }
            }
            // A full page of exactly 500 means older logs may remain, so the tappable text comes
            // back. A shorter page, say 230 or 0, ends paging for good.
            if (count == 500) {
                mFooterView.findViewById(R.id.txtFooterLoading).setVisibility(View.VISIBLE);
                mFooterView.findViewById(R.id.progressFooterLoading).setVisibility(View.INVISIBLE);
            } else {
                isAllLogsLoaded = true;
            }
        }
    }
}
