/*
 * Shows call statistics either for one caller number or, when the number is null, for every stored
 * call. onViewCreated does all the work in one pass. It loads the matching records from the
 * database and hands them to a CallStatistics object. It then copies that object's counts,
 * duration texts and longest-call details into the layout's text views and the pie chart. The
 * longest incoming and outgoing calls also get a start time and a contact name looked up by
 * number. Nothing is recomputed after the view is built.
 */
package com.pa.calllog.tracker.callerprofile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.CallStatistics;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.view.SectionPieChartView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StatisticsFragment extends BaseFragment {
	
	/**
	 * Built once per view from the loaded records; every count and duration shown on screen comes
	 * from it.
	 */
	private CallStatistics mStatCalculator;
	/**
	 * Caller number from the arguments; null selects all calls instead of one caller.
	 */
	private String mNumber;
	
	private SectionPieChartView mPieChart;
	/**
	 * Formats call start times with US month and AM/PM names, e.g. a call at 14:30 on 5 March
	 * shows as "Mar 05 02:30 PM".
	 */
	private DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);
	
	/**
	 * @param number the caller whose calls are counted; null for all calls
	 */
	public static StatisticsFragment newInstance(String number) {
		// Stores the number, which may be null, under "caller_number", the key onCreate reads
		// back.
		StatisticsFragment fragment = new StatisticsFragment();
		Bundle args = new Bundle();
		args.putString("caller_number", number);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle() {
		return "Statistics Fragment";
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Relies on the arguments bundle set by newInstance, since getArguments() is used without
		// a null check; a missing key gives null and so the all-calls view.
		mNumber = getArguments().getString("caller_number");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_statistics, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		CallLogDatabase database = CHMApp.getInstance().getAppComponent().getDatabaseHelper();
		// A null number reads every record, otherwise only the records for that number.
		List<CallLogItem> callLogList = mNumber == null ? database.getAllCallRecords() : database.getCallRecordsByNumber(mNumber);
		
		mStatCalculator = new CallStatistics(callLogList);
		
		mPieChart = (SectionPieChartView)view.findViewById(R.id.chartStatsPie);
		
		
		((TextView)view.findViewById(R.id.txtTotalIncomingCountStats)).setText(""+mStatCalculator.getIncomingCalls());
		((TextView)view.findViewById(R.id.txtTotalOutgoingCountStats)).setText(""+mStatCalculator.getOutgoingCalls());
		((TextView)view.findViewById(R.id.txtTotalMissedCountStats)).setText(""+mStatCalculator.getMissedCalls());
		((TextView)view.findViewById(R.id.txtTotalCountStats)).setText(""+mStatCalculator.getTotalCalls());
		
		((TextView)view.findViewById(R.id.txtTotalIncomingDurStats)).setText(mStatCalculator.getIncomingDurationText());
		((TextView)view.findViewById(R.id.txtTotalOutgoingDurStats)).setText(mStatCalculator.getOutgoingDurationText());
		((TextView)view.findViewById(R.id.txtTotalCallCountStats)).setText(mStatCalculator.getTotalCalls()+"calls");
		((TextView)view.findViewById(R.id.txtTotalCallDurationStats)).setText(mStatCalculator.getTotalDurationText());
		
		((TextView)view.findViewById(R.id.txtLongIncomingStats)).setText(mStatCalculator.getLongestIncomingText());
		((TextView)view.findViewById(R.id.txtLongOutgoingStats)).setText(mStatCalculator.getLongestOutgoingText());
		
		// The time, number and contact-name rows for a longest call are filled only when its
		// duration is above zero; otherwise they keep whatever the layout defines.
		CallLogItem longestOutgoingCall = mStatCalculator.getLongestOutgoing();
		if(longestOutgoingCall.getDuration() > 0) {
			((TextView)view.findViewById(R.id.txtLongOutgoingTimeStats)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtLongOutgoingTimeStats)).setText(dFormat.format(longestOutgoingCall.getStartDate()));
			((TextView)view.findViewById(R.id.txtLongOutgoingContactNumberStats)).setText(longestOutgoingCall.getNumber());
			// The name row is set only when a contact with a non-empty name is found, so an
			// unknown number shows just the number.
			String contactStr = lookupContactName(longestOutgoingCall.getNumber());
			if(!TextUtils.isEmpty(contactStr)) {
				((TextView)view.findViewById(R.id.txtLongOutgoingContactNameStats)).setText(contactStr);
			}
		} 
			
		CallLogItem longestIncomingCall = mStatCalculator.getLongestIncoming();
		if(longestIncomingCall.getDuration() > 0) {
			((TextView)view.findViewById(R.id.txtLongIncomingTimeStats)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtLongIncomingTimeStats)).setText(dFormat.format(longestIncomingCall.getStartDate()));
			((TextView)view.findViewById(R.id.txtLongIncomingContactNumberStats)).setText(longestIncomingCall.getNumber());
			String contactStr = lookupContactName(longestIncomingCall.getNumber());
			if(!TextUtils.isEmpty(contactStr)) {
				((TextView)view.findViewById(R.id.txtLongIncomingContactNameStats)).setText(contactStr);
			}
		}
		
		// The action bar title is changed only in the all-calls view; a per-caller view leaves the
		// title as the host activity set it.
		if (mNumber == null) {
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.statistics);
		}
		
		// The fourth value and its label are fixed at zero, so only the incoming, outgoing and
		// missed counts can give the chart visible sections.
		mPieChart.setValues(mStatCalculator.getIncomingCalls(), 
				mStatCalculator.getOutgoingCalls(), 
				mStatCalculator.getMissedCalls(),
				0);
		
		mPieChart.setSecondaryLabels(""+mStatCalculator.getIncomingCalls(), 
				""+mStatCalculator.getOutgoingCalls(), 
				""+mStatCalculator.getMissedCalls(),
				"0");
		
	}
	
	/**
	 * Returns the contact's display name for a number, or null when CallUtils finds no contact.
	 */
	private String lookupContactName(String number) {
		ContactDetails contact = CallUtils.findContact(getActivity(), number);
		return contact == null ? null : contact.getContactName();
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
