/*
 * Shows one caller's profile: it resolves the number stored in the fragment arguments to a contact
 * name and photo, sets them on the action bar and header, and shows counts of incoming and
 * outgoing calls from the injected CallLogDatabase. Below the header, a ViewPager with tabs holds
 * History and Statistics pages, plus a Messages page. On devices with runtime permissions, the
 * Messages page is only added through addMessagesTab after the SMS permission request. Permission
 * results go through CallPermissionHelper, which reaches the package-private callbacks here.
 * onViewCreated must inject dependencies before any repository or analytics use.
 */
package com.pa.calllog.tracker.callerprofile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.support.BaseFragment;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.Dialogs;

import de.hdodenhof.circleimageview.CircleImageView;
import permissions.dispatcher.PermissionRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CallerProfileFragment extends BaseFragment {

	@Inject
	CallLogDatabase callRepository;

	@Inject
	EventTracker analytics;

	private ViewPager viewPager;

	private TabLayout tabLayout;

	private String callerNumber;

	private CallerProfilePagerAdapter pagerAdapter;

	private boolean messagesTabAdded = false;

	public CallerProfileFragment() {

	}

	/**
	 * The number is stored under "caller_number" because onCreate reads it back from the
	 * arguments, which the framework keeps when it recreates the fragment.
	 */
	public static CallerProfileFragment newInstance(String number) {

		CallerProfileFragment fragment = new CallerProfileFragment();
        Bundle args = new Bundle();
        args.putString("caller_number", number);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_caller_profile_cordinator, container, false);
	}

	@Override
	public String getTitle() {
		return "Caller Profile Fragment";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CallPermissionHelper.handleRequestResult(this, requestCode, grantResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance has no arguments and leaves callerNumber null.
		if(getArguments() != null)
		{
			callerNumber = getArguments().getString("caller_number");
		}

		setHasOptionsMenu(true);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Injection comes first because callRepository below and analytics in the pager adapter
		// are unset until then.
		CHMApp app = (CHMApp) getActivity().getApplication();
		app.getAppComponent().inject(this);


		ContactDetails contact = CallUtils.findContact(getActivity(), callerNumber);
		// The action bar title falls back to the raw number when no contact matches; a matched
		// contact without a photo keeps the layout's default image.
		String title = callerNumber;
		if(contact != null)
		{
			title = contact.getContactName();
			final Uri photoURI = contact.getPhotoUri();
			Drawable photo = null;
			if(photoURI != null)
			{
				InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),
						contact.getPhotoUri());
				if(inputStream != null)
				{
					photo = Drawable.createFromStream(inputStream, contact.getPhotoUri().toString());
					// The stream is closed once the Drawable is decoded, and a close failure is
					// ignored since the photo is already in memory.
					try { inputStream.close(); } catch (IOException ignored) { }
				}
				if(photo != null)
				{
					CircleImageView photoView = (CircleImageView)view.findViewById(R.id.imgCallerProfile);
					photoView.setImageDrawable(photo);
				}
			}
		}

		// Both views must be assigned before setupTabs runs, because it attaches the adapter and
		// tabs to them.
		viewPager = (ViewPager) view.findViewById(R.id.viewpagerCallerProfile);
        tabLayout = (TabLayout) view.findViewById(R.id.tabsCallerProfile);

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(callerNumber);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		view.findViewById(R.id.btnCallProfile).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CallPermissionHelper.requestCallPermission(CallerProfileFragment.this);

			}
		});

        setupTabs();


		// Null results count as zero, so for example 3 incoming records and a null outgoing list
		// show "3" and "0".
		final List<CallLogItem> incomingCalls = callRepository.getCallRecordsByNumberAndType(callerNumber, CallLogItem.CallType.CALL_INCOMING);
		final List<CallLogItem> outgoingCalls = callRepository.getCallRecordsByNumberAndType(callerNumber, CallLogItem.CallType.CALL_OUTGOING);
		int incomingCallCount = 0;
        int outgoingCallCount = 0;

        if (incomingCalls != null) {
            incomingCallCount = incomingCalls.size();
        }

        if (outgoingCalls != null) {
            outgoingCallCount = outgoingCalls.size();
        }

		((TextView)view.findViewById(R.id.txtIncomingCallsUser)).setText(incomingCallCount + "");
		((TextView)view.findViewById(R.id.txtOutgoingCallsUser)).setText(outgoingCallCount + "");
	}

	/**
	 * Proceeds at once with the call permission request, with no explanation shown to the user.
	 */
	void showCallPermissionRationale(PermissionRequest callback)
	{
		callback.proceed();
	}

	void onCallPermissionDenied()
	{

	}

    /**
     * Tab order follows insertion order: History at index 0, Statistics at 1, and Messages at 2
     * when added.
     */
    void setupTabs() {

        pagerAdapter = new CallerProfilePagerAdapter(getChildFragmentManager());

        pagerAdapter.addFragment(getString(R.string.history), ContactCallsFragment.newInstance(callerNumber));
        pagerAdapter.addFragment(getString(R.string.statistics), StatisticsFragment.newInstance(callerNumber));


        // With runtime permissions, only History and Statistics are set up here, and the Messages
        // tab is appended later by addMessagesTab. Older platforms get all three tabs immediately.
        if (CallUtils.isRuntimePermissionSupported()) {
            CallPermissionHelper.requestSmsPermission(this);
        } else {
            pagerAdapter.addFragment(getString(R.string.messages), MessagesFragment.newInstance(callerNumber));
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * notifyDataSetChanged makes the pager re-read getCount, and setupWithViewPager is called
     * again so the TabLayout rebuilds its tabs from the new page titles.
     */
    void addMessagesTab() {
	    messagesTabAdded = true;
	    pagerAdapter.addFragment(getString(R.string.messages), MessagesFragment.newInstance(callerNumber));
	    pagerAdapter.notifyDataSetChanged();
	    tabLayout.setupWithViewPager(viewPager);
    }

    void onSmsPermissionDenied() {
	    messagesTabAdded = false;
    }

    /**
     * The request continues only if the user confirms the dialog. No handler is passed for
     * declining.
     */
    void showSmsPermissionRationale(final PermissionRequest callback) {
	    Dialogs.showConfirm(getActivity(), getString(R.string.perm_req_sms), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    callback.proceed();
		    }
	    });
    }

    void dialCaller() {
	    CallUtils.callNumber(getContext(), callerNumber);
    }

	@Override
	public void onDestroy() {
		resetTitle();
		super.onDestroy();
	}

	/**
	 * fragments and titles are parallel lists that addFragment keeps aligned, so index i gives
	 * both a page and its tab label.
	 */
	private class CallerProfilePagerAdapter extends FragmentStatePagerAdapter {

		List<Fragment> fragments = new ArrayList<>();
		List<String> titles = new ArrayList<>();

		public CallerProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private void addFragment(String title, Fragment fragment)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		/**
		 * Each call logs an analytics event labelled with the tab title, then returns the
		 * pre-built instance rather than a new fragment.
		 */
		@Override
		public Fragment getItem(int i) {
			analytics.logEvent("General", titles.get(i), "CallerProfile");
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
