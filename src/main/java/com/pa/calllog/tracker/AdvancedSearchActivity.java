/*
 * Lets the user search the call log by call type, time period and a text filter, and shows the
 * matches in a results fragment. Picking a period in the spinner sets startTime and endTime, which
 * the period listener, the date dialogs and the query all share. The custom-range choice opens a
 * "from" date dialog, then a "to" dialog. Pressing search queries DBManager for that range and
 * call type and keeps entries whose number or cached name contains the text. It then replaces the
 * results fragment, or removes it when nothing matches, and the export menu item passes the last
 * results to ExcelExporter.
 */
package com.pa.calllog.tracker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.db.DBManager;
import com.pa.calllog.tracker.dialog.DateSelectorPopupDialog;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.fragments.SearchResultListFragment;
import com.pa.calllog.tracker.util.AnalyticsUtil;
import com.pa.calllog.tracker.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdvancedSearchActivity extends ActionBarActivity {

	private Spinner spinnerCallType;
	private Spinner spinnerChangePeriod;
	private EditText editSearchText;
	private Button btnSearch;
	private TextView txtTitleSearchResults;
	private ImageButton btnCalendar;
	/**
	 * Query bounds in milliseconds, set by onCreate, the period listener and the date dialogs;
	 * period case 9 sets both to zero, and how that is read is left to DBManager.
	 */
	private long startTime;
	private long endTime;
	private String[] arrPeriods;
	private FragmentManager fragManager;
	private SearchResultListFragment fragSearchResults;
	/**
	 * Stays null until the first search, and it is replaced on every search.
	 */
	private List<CallLogEntity> listResults;
	/**
	 * Label shown above the results: either the chosen spinner text or the custom range formatted
	 * with dFormat.
	 */
	private String searchPeriod;
	private final String[] CALL_TYPES = { "All", "Incoming", "Outgoing",
			"Missed" };
	/**
	 * Formats each end of a custom range as day, short English month name, then hour:minute.
	 */
	private DateFormat dFormat = new SimpleDateFormat("dd MMM HH:mm",
			Locale.ENGLISH);
	private DateSelectorPopupDialog popupDateSelector;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSearch) {
				AnalyticsUtil.getInstance(AdvancedSearchActivity.this)
						.sendEvent("Advanced Search", "Search", "Results", 1L);
				findViewById(R.id.rlSearchResultsTitle).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.txtPeriodTitle))
						.setText(searchPeriod);
				// Hiding the keyboard is best effort, and any failure is ignored so that the
				// search itself still runs.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearchText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {
				}
				listResults = getSearchResults();
				// On no matches, the previous results fragment is removed so stale rows don't stay
				// visible under the "no results" title.
				if (listResults == null || listResults.size() == 0) {
					txtTitleSearchResults.setText(getString(R.string.no_results));
					if (fragSearchResults != null) {
						FragmentTransaction fragTrans = fragManager
								.beginTransaction();
						fragTrans.remove(fragSearchResults);
						fragTrans.addToBackStack(null);
						fragTrans.commit();
					}
				} else {
					txtTitleSearchResults.setText(""
							+ listResults.size()
							+ " "
							+ getString(R.string.results));
					// A new fragment is built for each search and swapped into llAdvSearchParent,
					// with each swap pushed on the back stack.
					fragSearchResults = new SearchResultListFragment();
					fragSearchResults.setSearchResults(listResults);
					FragmentTransaction fragTrans = fragManager
							.beginTransaction();
					fragTrans.replace(R.id.llAdvSearchParent,
							fragSearchResults);
					fragTrans.addToBackStack(null);
					fragTrans.commit();
				}

			} else if (v == btnCalendar) {
				selectFromDate();
			}

		}
	};

	private AdapterView.OnItemSelectedListener periodChangeListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 10 is the custom date range
			if (position == 10) {
				selectFromDate();
				btnCalendar.setVisibility(View.VISIBLE);
			} else {
				btnCalendar.setVisibility(View.INVISIBLE);
				// The label is read from arrPeriods at the same position as the switch case, so
				// the resource array order must match cases 0 to 10.
				searchPeriod = arrPeriods[position];
				switch (position) {
				case 0:
					// Case 0 runs from Utils.getCalendar()'s time up to now, the same range
					// onCreate uses as its default.
					startTime = Utils.getCalendar().getTimeInMillis();
					endTime = new Date().getTime();
					break;
				case 1:
					startTime = Utils.getPrevousDayStart();
					endTime = Utils.getCalendar().getTimeInMillis();
					break;
				case 2:
					startTime = Utils.getWeekStart();
					endTime = new Date().getTime();
					break;
				case 3:
					startTime = Utils.getFirstDayofMonth();
					endTime = new Date().getTime();
					break;
				case 4:
					startTime = Utils.getFirstDayofLastMonth();
					// Case 4 ends at the first day of the current month, so only the previous
					// month is covered.
					endTime = Utils.getFirstDayofMonth();
					break;
				case 5:
					startTime = Utils.getLast24HoursStart();
					endTime = new Date().getTime();
					break;
				case 6:
					startTime = Utils.getLast7DaysStart();
					endTime = new Date().getTime();
					break;
				case 7:
					startTime = Utils.getLast30DaysStart();
					endTime = new Date().getTime();
					break;
				case 8:
					startTime = Utils.getLast60DaysStart();
					endTime = new Date().getTime();
					break;
				case 9:
					startTime = 0;
					endTime = 0;
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		fragManager = getSupportFragmentManager();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.title_activity_advanced_search);
		spinnerCallType = (Spinner) findViewById(R.id.spinnerCallType);
		ArrayAdapter<String> adapter = new CustomSpinnerAdapter(CALL_TYPES);
		spinnerCallType.setAdapter(adapter);
		spinnerChangePeriod = (Spinner) findViewById(R.id.spinnerChangePeriod);
		arrPeriods = getResources().getStringArray(R.array.date_range_array);
		ArrayAdapter<String> periodAdapter = new CustomSpinnerAdapter(
				arrPeriods);
		spinnerChangePeriod.setAdapter(periodAdapter);
		spinnerChangePeriod.setOnItemSelectedListener(periodChangeListener);
		// startTime and endTime are also set at the end of onCreate, so they hold the case 0 range
		// even before this listener has run.
		spinnerChangePeriod.setSelection(0);
		txtTitleSearchResults = (TextView) findViewById(R.id.txtSearchResultsTitle);
		editSearchText = (EditText) findViewById(R.id.editSearchText);
		btnSearch = (Button) findViewById(R.id.btnAdvSearch);
		btnSearch.setOnClickListener(clickListener);
		btnCalendar = (ImageButton) findViewById(R.id.imgBtnCalendar);
		btnCalendar.setOnClickListener(clickListener);
		startTime = Utils.getCalendar().getTimeInMillis();
		endTime = new Date().getTime();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.action_export) {
			// Passes the latest search results as they stand, including null before any search.
			new ExcelExporter().exportReport(AdvancedSearchActivity.this, listResults);
			AnalyticsUtil.getInstance(this).sendEvent("Excel Export",
					"Advanced Search", "Results", 1L);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.advanced_search, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish() follows the default back handling, so back or the home button closes the screen
		// rather than popping each pushed results fragment.
		super.onBackPressed();
		finish();
	}

	/**
	 * Serves items from its own array: getCount returns the array length while the base
	 * ArrayAdapter is given no items, and every item id and view type is 0.
	 */
	private class CustomSpinnerAdapter extends ArrayAdapter<String> {

		private String[] _array;
		private LayoutInflater inflater;

		public CustomSpinnerAdapter(String[] array) {
			super(getApplicationContext(),
					R.layout.simple_spinner_dropdown_item);
			_array = array;
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return _array.length;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when given one; both row layouts must contain a textField
			// TextView.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_spinner_item,
						null);
			}
			TextView txtItem = (TextView) convertView
					.findViewById(R.id.textField);
			txtItem.setText(_array[position]);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.simple_spinner_dropdown_item, null);
			}
			TextView txtItem = (TextView) convertView
					.findViewById(R.id.textField);
			txtItem.setText(_array[position]);
			return convertView;
		}

	}

	/**
	 * The "from" dialog opens at the current startTime; choosing a date stores it and at once
	 * opens the "to" dialog.
	 */
	private void selectFromDate() {
		popupDateSelector = new DateSelectorPopupDialog(
				AdvancedSearchActivity.this, new Date(startTime),
				getString(R.string.select_from_date)) {
			protected void onDateSelected(long time) {
				startTime = time;
				selectToDate();
			};
		};
		popupDateSelector.show();
	}

	private void selectToDate() {
		popupDateSelector = new DateSelectorPopupDialog(
				AdvancedSearchActivity.this, new Date(endTime),
				getString(R.string.select_end_date)) {
			// Only a completed second pick updates searchPeriod, so the label changes after both
			// ends are chosen.
			protected void onDateSelected(long time) {
				endTime = time;
				searchPeriod = dFormat.format(new Date(startTime)) + " - "
						+ dFormat.format(new Date(endTime));
			};
		};
		popupDateSelector.show();
	}

	/**
	 * callType is the spinner position (0 All, 1 Incoming, 2 Outgoing, 3 Missed) and goes straight
	 * to DBManager, which filters by range and type before the text filter here.
	 */
	private List<CallLogEntity> getSearchResults() {
		List<CallLogEntity> listSearchResults = new ArrayList<CallLogEntity>();
		String filterText = editSearchText.getText().toString();
		int callType = spinnerCallType.getSelectedItemPosition();
		List<CallLogEntity> logResultsList = DBManager.getInstance(this)
				.getSearchResults(startTime, endTime, callType);
		for (CallLogEntity logEntity : logResultsList) {
			// An entry is skipped only when the number does not contain the text and the cached
			// name is null or does not contain it ignoring case. An empty filter keeps every
			// entry, since every string contains "". The number match is case sensitive.
			if (!logEntity.getNumber().contains(filterText)
					&& (logEntity.getCachedName() == null || !logEntity
							.getCachedName()
							.toLowerCase(
									Locale.getDefault())
							.contains(
									filterText
											.toLowerCase(Locale.getDefault()))))
				continue;
			listSearchResults.add(logEntity);
		}
		return listSearchResults;
	}
}
