/*
 * A base fragment that shows a list of call-log entries; a subclass supplies them through
 * populateData and supplies the ListView through getListView. listCalls is the list the adapter
 * displays, and the filter changes it in place. masterList is a copy of the full result that the
 * filter rebuilds from. The host activity must implement LogFragmentListnener; it is told about
 * lifecycle steps, item taps and long presses. Long press turns on edit mode. Entries flagged for
 * delete can then be removed from the system call log and the app database, and the shown entries
 * can be exported.
 */
package com.pa.calllog.tracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.custom.CallLogAdapter;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.interfaces.LogFragmentListnener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractLogFragment extends Fragment{
	
	private CallLogAdapter callLogAdapter;
	/**
	 * The same instance the adapter holds, which is why filtering clears and refills it instead of
	 * assigning a new list.
	 */
	private List<CallLogEntity> listCalls;
	private List<CallLogEntity> masterList;
	
	private ListView _listViewCallLogs;
	
	private LogFragmentListnener fragStateListener; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs in onCreate, before any view exists, so populateData must not touch the subclass's
		// views.
		listCalls = populateData();
		// The separate copy keeps every entry available after the filter empties listCalls.
		masterList = new ArrayList<>(listCalls);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement the listener, or this cast throws ClassCastException.
		fragStateListener = (LogFragmentListnener) activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Fetched in onStart because the subclass only creates its ListView in onCreateView, which
		// runs earlier.
		_listViewCallLogs = getListView();
		
		if(listCalls != null)
		{
			callLogAdapter = new CallLogAdapter(getActivity(), listCalls);
			_listViewCallLogs.setAdapter(callLogAdapter);
		}
		
		_listViewCallLogs.setOnItemClickListener(onItemClickListener);
		_listViewCallLogs.setOnItemLongClickListener(longClickListener);
		
		fragStateListener.onStarted();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		fragStateListener.onResumed();
	}
	
	protected abstract List<CallLogEntity> populateData();
	
	protected abstract ListView getListView();
	
	public void reloadLogs() {
		
		// populateData returns a new list, so a new adapter is built around it rather than only
		// notifying the old one.
		listCalls = populateData();
		masterList = new ArrayList<>(listCalls);
		
		if(listCalls != null)
		{
			callLogAdapter = new CallLogAdapter(getActivity(), listCalls);
			_listViewCallLogs.setAdapter(callLogAdapter);
			callLogAdapter.notifyDataSetChanged();
		}
	}
	
	public void filterByNameorNumber(String text) {
		
		if (masterList != null) {
			// Rebuilds the shown list from masterList. A number matches as a plain case-sensitive
			// substring; a cached name matches ignoring case in the default locale. Example: "55"
			// keeps any number containing 55. An empty text keeps every entry.
			listCalls.clear();

			for (CallLogEntity logEntity : masterList) {

				if (logEntity.getNumber().contains(text)
						|| (logEntity.getCachedName() != null && logEntity
								.getCachedName().toLowerCase(Locale.getDefault())
								.contains(text.toLowerCase(Locale.getDefault())))) {
					listCalls.add(logEntity);
				}
			}

			callLogAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true only if at least one entry in the current, possibly filtered, list was flagged;
	 * that case also deletes from the app database and reloads.
	 */
	public boolean deleteSelected(Context context) {
		DBManager dbM = DBManager.getInstance(getActivity());
		
		List<CallLogEntity> listDelete = new ArrayList<CallLogEntity>();
		
		for(CallLogEntity logEntity : listCalls)
		{
			if(logEntity.isSetToDelete())
			{
				listDelete.add(logEntity);
				String queryString = CallLog.Calls._ID + "=" + logEntity.getId();
				// Each flagged row is deleted from the system call log by its _ID, one call per
				// entry, before the app database is updated in one batch.
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, queryString, null);
			}
		}
		
		boolean result = false;
		if(listDelete.size() > 0)
		{
			dbM.deleteCallLog(listDelete);
			reloadLogs();
			result = true;
		}
		return result;
	}
	
	public void selectAll(boolean status)
	{
		// Touches only entries in the current list, so a filtered view leaves hidden entries
		// unchanged.
		for(CallLogEntity logEntity : listCalls)
		{
			logEntity.setSetToDelete(status);
		}
		
		callLogAdapter.notifyDataSetChanged();
	}
	
	public void hideEditOptions() {
		if(listCalls != null)
		{
			callLogAdapter.setEditMode(false);
			callLogAdapter.notifyDataSetChanged();
		}
	}
	
	public void exportSelectedLogs(Context context)
	{
		// Exports every entry in listCalls, meaning the current filtered view, regardless of
		// delete flags.
		new ExcelExporter().exportReport(context, listCalls);
	}

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			
			if(listCalls != null)
			{
				callLogAdapter.setEditMode(true);
				callLogAdapter.notifyDataSetChanged();
			}
			
			fragStateListener.onItemLongPressed();
			
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes listCalls, the same list the adapter displays, so filtered views
			// map correctly.
			fragStateListener.onItemSelected(v, listCalls.get(position));
		}
	};
}
