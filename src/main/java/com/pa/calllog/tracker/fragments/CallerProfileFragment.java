/*
 * Shows a profile screen for one phone number. It loads that number's call log entries from the
 * database and hands them to a statistics calculator, which supplies the count and duration
 * labels, the pie chart and the history list. A contact lookup supplies the display name and
 * photo, and the name becomes the action bar title until onDetach resets it to the app name. Two
 * buttons switch between the history list and the statistics scroll view and restyle themselves to
 * show which is selected. onCreateView caches the views that onViewCreated and the click listener
 * later use.
 */
package com.pa.calllog.tracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.beans.ContactsEntity;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.util.StatisticsCalculator;
import com.pa.calllog.tracker.util.Utils;
import com.pa.calllog.tracker.view.SectionPieChartView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CallerProfileFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the number and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "caller_number";

	private SectionPieChartView mSectionChart;
	private Button mBtnHistory, mBtnStatistics;
	private ListView mHistoryListView;
	private StatisticsCalculator mStatCalculator;
	private ScrollView scrollViewStats;
	/**
	 * Stays null when the fragment has no arguments, and the database query and contact lookup
	 * then receive null.
	 */
	private String mCallerNumber;

	/**
	 * Date-only label for history rows. In an English locale, a call on 5 March shows as "Mar 05".
	 * It uses the default locale, while dFormat is pinned to Locale.US.
	 */
	private DateFormat dateOnlyFormatter = new SimpleDateFormat("MMM dd");
	/**
	 * Full timestamp with a 12-hour clock and an AM/PM marker, for example "Mar 05 02:30 PM". It
	 * is used for the longest-call times and for each history row.
	 */
	private DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a",
			Locale.US);

	/**
	 * The number goes into the argument bundle rather than a field, so it survives when the
	 * framework re-creates the fragment through the empty constructor.
	 */
	public static CallerProfileFragment newInstance(String number) {
		CallerProfileFragment fragment = new CallerProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, number);
		fragment.setArguments(args);
		return fragment;
	}

	public CallerProfileFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCallerNumber = getArguments().getString(ARG_PARAM1);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View parentView = inflater.inflate(R.layout.fragment_caller_profile,
				container, false);

		mBtnHistory = (Button) parentView.findViewById(R.id.btnHistoryProfile);
		mBtnStatistics = (Button) parentView
				.findViewById(R.id.btnStatProfile);

		mHistoryListView = (ListView) parentView
				.findViewById(R.id.listUserHistory);

		mSectionChart = (SectionPieChartView) parentView
				.findViewById(R.id.chartUserPie);

		scrollViewStats = (ScrollView) parentView.findViewById(R.id.scrollStats);

		return parentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both buttons share one listener, which tells them apart by reference identity.
		mBtnHistory.setOnClickListener(clickListener);
		mBtnStatistics.setOnClickListener(clickListener);

		// The query runs on the thread that delivers onViewCreated, before any label is filled.
		List<CallLogEntity> callLogList = DBManager.getInstance(getActivity())
				.getCallListbyNumber(mCallerNumber);

		// The calculator is built once from this list, and every count, duration and longest-call
		// entry below is read from it.
		mStatCalculator = new StatisticsCalculator(callLogList);

		((TextView) view.findViewById(R.id.txtIncomingCallsUser)).setText(""
				+ mStatCalculator.getTotalIncomingCount());

		((TextView) view.findViewById(R.id.txtOutgoingCallsUser)).setText(""
				+ mStatCalculator.getTotalOutgoingCount());

		((TextView) view.findViewById(R.id.txtTotalCallCountProfile))
				.setText(mStatCalculator.getTotalCallCount() + " calls");

		((TextView) view.findViewById(R.id.txtTotalCallDurationProfile))
				.setText(mStatCalculator.getTotalDurationStr());

		((TextView) view.findViewById(R.id.txtLongIncomingProfile))
				.setText(mStatCalculator.getLongestIncomingDurationStr());

		((TextView) view.findViewById(R.id.txtLongOutgoingProfile))
				.setText(mStatCalculator.getLongestOutgoingDurationStr());

		// The time label is shown only for a positive duration. A zero-length longest call leaves
		// the label with the visibility set in the layout.
		CallLogEntity longOutgoing = mStatCalculator.getLongestOutgoing();
		if (longOutgoing.getCallDuration() > 0) {
			view.findViewById(R.id.txtLongOutgoingTimeProfile).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.txtLongOutgoingTimeProfile))
					.setText(dFormat.format(longOutgoing.getCallStartTime()));

		}
		// Same rule as the outgoing case: the start time is shown only when the longest incoming
		// call lasted more than zero.
		CallLogEntity longIncoming = mStatCalculator.getLongestIncoming();
		if (longIncoming.getCallDuration() > 0) {
			view.findViewById(R.id.txtLongIncomingProfileTime).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.txtLongIncomingProfileTime))
					.setText(dFormat.format(longIncoming.getCallStartTime()));

		}

		// A null list leaves the history view without an adapter, so it shows no rows.
		if (callLogList != null)
			mHistoryListView.setAdapter(new HistoryAdapter(getActivity(),
					R.layout.history_list_item, callLogList));

		// The raw number stays as the title whenever the lookup returns null.
		String contactName = mCallerNumber;

		ContactsEntity contactDetails = Utils.lookupContactDetails(
				getActivity(), mCallerNumber);

		if (contactDetails != null) {
			contactName = contactDetails.getName();
			Drawable imDrawable = null;

			// The photo is read only when the contact has an image URI. If the stream is null or
			// decoding yields null, the image view keeps its layout default.
			if (contactDetails.getImageURI() != null) {
				InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(
						getActivity().getContentResolver(),
						contactDetails.getImageURI());
				if (photoStream != null) {
					imDrawable = Drawable.createFromStream(photoStream,
							contactDetails.getImageURI().toString());
					try {
						// The stream is closed after decoding. A failure to close is only printed
						// and does not stop the screen from loading.
						photoStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (imDrawable != null)
					((ImageView) view.findViewById(R.id.imgCallerProfile))
							.setImageDrawable(imDrawable);

			}
		}

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				contactName);
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(
				R.drawable.profile_title_icon);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDefaultDisplayHomeAsUpEnabled(true);

		// Slices are incoming, outgoing and missed counts, plus a fourth slice fixed at 0.
		mSectionChart.setValues(mStatCalculator.getTotalIncomingCount(),
				mStatCalculator.getTotalOutgoingCount(),
				mStatCalculator.getTotalMissedCount(), 0);

		// Labels mirror the slice values as text, for example 4, 7, 2 and "0".
		mSectionChart.setSecondaryLabels(
				"" + mStatCalculator.getTotalIncomingCount(),
				"" + mStatCalculator.getTotalOutgoingCount(),
				"" + mStatCalculator.getTotalMissedCount(), "0");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * This undoes the title and icon set in onViewCreated, and setIcon(0) clears the icon. It runs
	 * before super.onDetach so that getActivity still returns the host.
	 */
	@Override
	public void onDetach() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.app_name));
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(0);

		super.onDetach();
	}

	/**
	 * Each tap shows one panel and sets the other to GONE. The selected button gets the green
	 * background, white text and its white or colored icon. The other button gets the gray
	 * background, black text and its gray or default icon.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBtnHistory) {
				mHistoryListView.setVisibility(View.VISIBLE);
				scrollViewStats.setVisibility(View.GONE);
				mBtnHistory.setBackgroundResource(R.color.green_history);
				mBtnHistory.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.history_icon, 0, 0, 0);
				mBtnHistory.setTextColor(Color.WHITE);
				mBtnStatistics
						.setBackgroundResource(R.color.history_bg_gray);
				mBtnStatistics.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.statistics_icon, 0, 0, 0);
				mBtnStatistics.setTextColor(Color.BLACK);

			} else if (v == mBtnStatistics) {
				mHistoryListView.setVisibility(View.GONE);
				scrollViewStats.setVisibility(View.VISIBLE);
				mBtnStatistics.setBackgroundResource(R.color.green_history);
				mBtnStatistics.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.statistics_icon_white, 0, 0, 0);
				mBtnStatistics.setTextColor(Color.WHITE);
				mBtnHistory
						.setBackgroundResource(R.color.history_bg_gray);
				mBtnHistory.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.history_icon_gray, 0, 0, 0);
				mBtnHistory.setTextColor(Color.BLACK);
				// The chart animation restarts every time the statistics panel is selected, not
				// only the first time.
				mSectionChart.startAnimation();
			}

		}
	};

	/**
	 * Call types other than outgoing and missed, incoming included, fall back to the incoming
	 * icon.
	 */
	private int getCallTypeImage(CallLogEntity.CALLTYPE type) {
		int res = R.drawable.incoming_small;
		switch (type) {
		case CALL_OUTGOING: {
			res = R.drawable.outgoing_small;
			break;
		}
		case CALL_MISSED: {
			res = R.drawable.missed_small;
			break;
		}
		default:
			break;
		}
		return res;
	}

	/**
	 * Holds a row's child views so they can be bound without naming each id again.
	 */
	private class ViewHolder {
		private ImageView imgCallType;
		private TextView txtCallTime,txtDateRecents, txtDuration,txtNumber;

	}

	/**
	 * Binds each call log entry to one history row, reusing rows the list hands back.
	 */
	private class HistoryAdapter extends ArrayAdapter<CallLogEntity> {

		LayoutInflater _inflater;

		public HistoryAdapter(Context context, int resource,
				List<CallLogEntity> objects) {
			super(context, resource, objects);
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is, and a new row is inflated only when none is offered.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.history_list_item,
						parent, false);
			}

			// When no holder is attached as the row's tag, the child views are found again by id.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.imgCallType = (ImageView) convertView
						.findViewById(R.id.imgCallTypeRecents);
				holder.txtCallTime = (TextView) convertView
						.findViewById(R.id.txtCallTimeRecents);
				holder.txtDateRecents = (TextView) convertView
						.findViewById(R.id.txtRecentsCallDate);

				holder.txtDuration = (TextView) convertView
						.findViewById(R.id.txtDurationRecents);
				holder.txtNumber = (TextView) convertView
						.findViewById(R.id.txtNumberRecents);

			}

			// Each row shows the date, the duration formatted by Utils, the full start time, the
			// call-type icon as the image background and the number.
			CallLogEntity logEntity = getItem(position);

			holder.txtDateRecents.setText(dateOnlyFormatter.format(logEntity
					.getCallStartTime()));

			holder.txtDuration.setText(Utils.formatDuration(logEntity
					.getCallDuration()));

			holder.txtCallTime.setText(dFormat.format(logEntity
					.getCallStartTime()));

			holder.imgCallType.setBackgroundResource(getCallTypeImage(logEntity
					.getType()));

			holder.txtNumber.setText(logEntity.getNumber());

			return convertView;
		}

	}

}
