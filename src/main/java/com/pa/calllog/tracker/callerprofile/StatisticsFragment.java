package com.pa.calllog.tracker.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.util.StatisticsCalculator;
import com.pa.calllog.tracker.util.Utils;
import com.pa.calllog.tracker.view.SectionPieChartView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StatisticsFragment extends Fragment {
	
	private StatisticsCalculator mStatCalculator;
	
	private SectionPieChartView mPieChart;
	private DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);
	
	public static StatisticsFragment newInstance() {
		StatisticsFragment fragment = new StatisticsFragment();
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_statistics, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		List<CallLogEntity> mCallLogList = DBManager.getInstance(getActivity()).getAllCalls();
		
		mStatCalculator = new StatisticsCalculator(mCallLogList);
		
		mPieChart = (SectionPieChartView)view.findViewById(R.id.chartStatsPie);
		
		
		((TextView)view.findViewById(R.id.txtTotalIncomingCountStats)).setText(""+mStatCalculator.getTotalIncomingCount());
		((TextView)view.findViewById(R.id.txtTotalOutgoingCountStats)).setText(""+mStatCalculator.getTotalOutgoingCount());
		((TextView)view.findViewById(R.id.txtTotalMissedCountStats)).setText(""+mStatCalculator.getTotalMissedCount());
		((TextView)view.findViewById(R.id.txtTotalCountStats)).setText(""+mStatCalculator.getTotalCallCount());
		
		((TextView)view.findViewById(R.id.txtTotalIncomingDurStats)).setText(mStatCalculator.getIncomingDurationStr());
		((TextView)view.findViewById(R.id.txtTotalOutgoingDurStats)).setText(mStatCalculator.getOutgoingDurationStr());
		((TextView)view.findViewById(R.id.txtTotalCallCountStats)).setText(mStatCalculator.getTotalCallCount()+"calls");
		((TextView)view.findViewById(R.id.txtTotalCallDurationStats)).setText(mStatCalculator.getTotalDurationStr());
		
		((TextView)view.findViewById(R.id.txtLongIncomingStats)).setText(mStatCalculator.getLongestIncomingDurationStr());
		((TextView)view.findViewById(R.id.txtLongOutgoingStats)).setText(mStatCalculator.getLongestOutgoingDurationStr());
		
		CallLogEntity longestOutgoingCall = mStatCalculator.getLongestOutgoing();
		if(longestOutgoingCall.getCallDuration() > 0) {
			((TextView)view.findViewById(R.id.txtLongOutgoingTimeStats)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtLongOutgoingTimeStats)).setText(dFormat.format(longestOutgoingCall.getCallStartTime()));
			((TextView)view.findViewById(R.id.txtLongOutgoingContactNumberStats)).setText(longestOutgoingCall.getNumber());
			String contactStr = Utils.lookupContactName(getActivity(), longestOutgoingCall.getNumber());
			if(!TextUtils.isEmpty(contactStr)) {
				((TextView)view.findViewById(R.id.txtLongOutgoingContactNameStats)).setText(contactStr);
			}
		} 
			
		CallLogEntity longestIncomingCall = mStatCalculator.getLongestIncoming();
		if(longestIncomingCall.getCallDuration() > 0) {
			((TextView)view.findViewById(R.id.txtLongIncomingTimeStats)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtLongIncomingTimeStats)).setText(dFormat.format(longestIncomingCall.getCallStartTime()));
			((TextView)view.findViewById(R.id.txtLongIncomingContactNumberStats)).setText(longestIncomingCall.getNumber());
			String contactStr = Utils.lookupContactName(getActivity(), longestIncomingCall.getNumber());
			if(!TextUtils.isEmpty(contactStr)) {
				((TextView)view.findViewById(R.id.txtLongIncomingContactNameStats)).setText(contactStr);
			}
		}
		
		ActionBarActivity ab = (ActionBarActivity)getActivity(); 
		ab.getSupportActionBar().setTitle(R.string.statistics);
		
		mPieChart.setValues(mStatCalculator.getTotalIncomingCount(), 
				mStatCalculator.getTotalOutgoingCount(), 
				mStatCalculator.getTotalMissedCount(),
				0);
		
		mPieChart.setSecondaryLabels(""+mStatCalculator.getTotalIncomingCount(), 
				""+mStatCalculator.getTotalOutgoingCount(), 
				""+mStatCalculator.getTotalMissedCount(),
				"0");
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}

}
