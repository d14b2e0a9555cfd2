/*
 * Serves as a shared base for fragments. It turns on options-menu handling, reports each created
 * view to analytics as a screen view named by getTitle, maps the action bar's home button to the
 * activity's back action, and asks MainLogActivity to refresh its drawer lock on resume. It also
 * offers alert-dialog helpers, one of which forwards an allow or deny choice to a permission
 * request.
 */
package com.pa.calllog.tracker.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.MainLogActivity;
import com.pa.calllog.tracker.R;


import permissions.dispatcher.PermissionRequest;
public abstract class BaseFragment extends Fragment {
	/**
	 * Screen name reported to analytics
	 */
	public abstract String getTitle();

	/**
	 * The positive button calls proceed and the negative button calls cancel; closing the dialog
	 * another way, such as by pressing back, calls neither.
	 */
	protected void showRationaleDialog(@StringRes int message, final PermissionRequest callback) {
		Logger.log("Rationale : " + getString(message));
		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.proceed();
					}
				})
				.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				})
				.show();
	}

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		// Without this, the fragment is not sent menu item selections, so onOptionsItemSelected
		// below would never see the home button.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any failure in getting the tracker or sending the hit is swallowed, so view creation
		// goes on.
		try {
			Tracker tracker = CHMApp.getInstance().getAnalyticsTracker();
			tracker.setScreenName(getTitle());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ignored) {
		}
	}

	protected void showDialog(String message, DialogInterface.OnClickListener callback) {
		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.ok, callback)
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void resetTitle() {
		// A host that is not an AppCompatActivity, or that has no support action bar, throws here;
		// the exception is ignored and the subtitle stays as it was.
		try {
			((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast fails under any host other than MainLogActivity; the exception is then ignored
		// and no drawer update happens.
		try {
			((MainLogActivity) getActivity()).updateDrawerLock();
		} catch (Exception e) {
		}
	}
}
