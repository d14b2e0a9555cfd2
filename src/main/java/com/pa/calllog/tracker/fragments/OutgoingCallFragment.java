/*
 * Shows only outgoing calls from DBManager.getOutgoingCalls. onCreateView captures the ListView so
 * the base class can bind its adapter in onStart.
 */
package com.pa.calllog.tracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.db.DBManager;

import java.util.List;

public class OutgoingCallFragment extends AbstractLogFragment{
	
	private ListView _listCalls;
	private ViewGroup _parentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        _parentView = (ViewGroup) inflater.inflate(R.layout.frag_call_logs, container, false);
        _listCalls = (ListView)_parentView.findViewById(R.id.lstCallLogs);
        return _parentView;
	}
	
	@Override
	protected List<CallLogEntity> populateData() {
		
		// Called by the base class in onCreate and again on each reloadLogs.
		return DBManager.getInstance(getActivity()).getOutgoingCalls();
	}

	@Override
	protected ListView getListView() {
		// Returns null until onCreateView has run; the base class first asks for it in onStart.
		return _listCalls;
	}
}
