/*
 * Shows an externally supplied list of call log entries in a ListView. A tap opens
 * ContactsDetailsActivity for that entry's number, and a long press switches the adapter into edit
 * mode. The list is only read in onCreateView, so setSearchResults must be called before the view
 * is created for any rows to appear.
 */
package com.pa.calllog.tracker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pa.calllog.tracker.ContactsDetailsActivity;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.custom.CallLogAdapter;

import java.util.List;

public class SearchResultListFragment extends Fragment{
	
	private ListView _listViewCallLogs;
	private CallLogAdapter callLogAdapter;
	private List<CallLogEntity> listCalls;
	
	private ViewGroup _parentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        _parentView = (ViewGroup) inflater.inflate(R.layout.frag_call_logs, container, false);
        _listViewCallLogs = (ListView)_parentView.findViewById(R.id.lstCallLogs);
        
        // With no results set, no adapter is attached and the list stays empty.
        if(listCalls != null)
		{
			callLogAdapter = new CallLogAdapter(getActivity(), listCalls);
			_listViewCallLogs.setAdapter(callLogAdapter);
		}
        
        _listViewCallLogs.setOnItemClickListener(onItemClickListener);
        _listViewCallLogs.setOnItemLongClickListener(longClickListener);
         
        return _parentView;
	}
	
	public void setSearchResults(List<CallLogEntity> listResults)
	{
		this.listCalls = listResults;
	}
	
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			
			if(listCalls != null)
			{
				callLogAdapter.setEditMode(true);
				callLogAdapter.notifyDataSetChanged();
			}
			
			// Returning true consumes the long press, so the item click listener does not also
			// fire and open the details screen.
			return true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			Intent contactIntent = new Intent(getActivity(), ContactsDetailsActivity.class);
			// The position indexes listCalls directly, and the number is passed under the
			// "phone_number" key.
			contactIntent.putExtra("phone_number", listCalls.get(position).getNumber());
			startActivity(contactIntent);	
		}
	};
}
